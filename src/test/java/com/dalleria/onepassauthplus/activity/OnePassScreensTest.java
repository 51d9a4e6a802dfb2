/*
 * Runs MainActivity's OnePass screens against a local OnePassStandInServer, started before each
 * test with its URL written into the static Config and stopped after. One test goes from the tab's
 * main button to the number entry screen, checks the empty-field error, then returns a number and
 * waits for the SDK's result 6023 and its popup. Another answers the QR request with text the SDK
 * can't read and expects 6028 in the popup. The last starts the main screen with a push extra and
 * checks that recreating it sends nothing again.
 */
package com.dalleria.onepassauthplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalleria.onepassauthplus.R;
import com.dalleria.onepassauthplus.setting.Config;
import com.dalleria.wellavik.onepass.sdk.OnePassManager;
import com.dalleria.wellavik.onepass.sdk.server.OnePassStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app's OnePass number entry, from the tab to the result Message of the OnePass SDK (stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class OnePassScreensTest {
    private OnePassStandInServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, so the address must be read back through baseUrl rather than fixed in
        // the test.
        server = new OnePassStandInServer(0).start();
        // SERVICE_URL is static Config shared across tests; each test points it at its own server
        // here.
        Config.Companion.setSERVICE_URL(server.baseUrl());
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the server is always stopped.
        server.stop();
    }

    @Test
    public void numberEntryWithAnEmptyFieldAndWithANumber() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main button starts the entry screen; that Intent is reused below as the request
        // answered by receiveResult.
        main.onePassTab.layoutMainButton.performClick();
        Intent entry = shadowOf(main).getNextStartedActivity();
        OnePassDataInputActivity input = Robolectric.buildActivity(OnePassDataInputActivity.class, entry).setup().get();
        // The first click, with the field empty, must show the inline error.
        input.binding.btnConfirm.btnOK.performClick();
        assertEquals(View.VISIBLE, input.binding.tvErrormsg.getVisibility());
        assertEquals(input.getString(R.string.onepass_input_no_trid), input.binding.tvErrormsg.getText().toString());

        input.binding.edtTrid.setText("TR-1");
        input.binding.btnConfirm.btnOK.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // The entry screen's result is handed back to MainActivity by hand, as the framework would
        // on return.
        shadowOf(main).receiveResult(entry, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        // The SDK answers off the main thread, so waitFor polls, idling the main looper between
        // tries.
        OtpScreensTest.waitFor(() -> main.onePass.getLastResult() != null);
        // the SDK checks a permission whose name is a hidden string: the request ends there (6023)
        assertEquals(6023, main.onePass.getLastResult().getData().getInt(OnePassManager.RESULT_CODE));
        OtpScreensTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView contents = ShadowDialog.getLatestDialog().findViewById(R.id.tv_contents);
        // Only checks that the popup shows some text; the exact message is not fixed here.
        assertNotNull(contents.getText());
    }

    /** A QR code the SDK can't read is refused at once (6028): the result popup shows the code. */
    @Test
    public void unreadableQrCodeShowsTheSdkCode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onePassTab.layoutQr.performClick();
        // The QR screen's Intent is answered directly with plain text in EXTRA_DATA.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(OnePassDataInputActivity.EXTRA_DATA, "not a QR code"));
        // The 6028 refusal comes back at once, so idling the looper once is enough for the popup
        // to appear.
        ShadowLooper.idleMainLooper();
        TextView contents = ShadowDialog.getLatestDialog().findViewById(R.id.tv_contents);
        assertEquals("6028", contents.getText().toString());
    }

    /** A push accepted on the push screen is sent once: the main screen recreated (a rotation) does not send it again. */
    @Test
    public void acceptedPushIsNotSentAgainWhenTheMainScreenIsRecreated() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PUSH, new Bundle());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, push).setup();
        // On the first start, the accepted push produces a result.
        OtpScreensTest.waitFor(() -> main.get().onePass.getLastResult() != null);
        // recreate destroys and rebuilds the activity with the same Intent, push extra included,
        // as a rotation does.
        main.recreate();
        // Gives any second send time to finish before the looper is idled and the new instance's
        // result is read.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The new instance has no result, so the push was not sent again.
        assertNull(main.get().onePass.getLastResult());
    }
}
