/*
 * Runs the OTP screens against an OtpServerStub created for each test. Before every test, site
 * "site1" and the stub's URL are written into the static Config. waitFor is shared with
 * OnePassScreensTest to poll for work finished on other threads. The tests cover three cases: a
 * seed issued by the server but not stored, the 993 error every OTP screen shows when the site id
 * is empty, and an empty auth code refused before any request.
 */
package com.dalleria.onepassauthplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalleria.onepassauthplus.R;
import com.dalleria.onepassauthplus.setting.Config;
import com.priretec.onepass.motp.stub.OtpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The app's OTP registration screen against the OTP server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtpScreensTest {
    private OtpServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new OtpServerStub();
        Config.Companion.setSITE_ID("site1");
        Config.Companion.setSERVICE_URL(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds in all, idling the main looper each round
     * so posted UI work runs; the final assert fails the test if done never became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens the data input screen for one service id, passed in the OTP_INPUT_SVCID extra.
     */
    private OTPDataInputActivity input(String svcId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPDataInputActivity.class)
                .putExtra(OTPDataInputActivity.OTP_INPUT_SVCID, svcId);
        return Robolectric.buildActivity(OTPDataInputActivity.class, intent).setup().get();
    }

    /** The seed is issued by the server; storing it stops where the seed table's schema is a hidden string. */
    @Test
    public void serviceCodeAndAuthCodeFetchTheSeedAndTheHiddenSchemaStopsItsStorage() throws Exception {
        // addService returns the auth code a user would type for svc1; "Bank", 6 and 90 are passed
        // as they stand.
        String authCode = server.addService("svc1", "Bank", 6, 90);
        OTPDataInputActivity input = input("svc1");
        input.binding.edtAuthcode.setText(authCode);
        input.binding.btnConfirm.btnOK.performClick();
        // Either the inline error or a popup ends the wait; the assertions below then require the
        // inline error.
        waitFor(() -> input.binding.tvErrormsg.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null);
        // The server did issue a seed, so the request reached it; the failure came later, while
        // storing.
        assertNotNull(server.issuedSeed("svc1"));
        assertEquals(View.VISIBLE, input.binding.tvErrormsg.getVisibility());
        // Because storing failed, svc1 is not registered.
        assertFalse(OtpJobs.INSTANCE.manager(input).isRegisteredService("svc1"));
    }

    private static String popupText() {
        // Runs pending main-looper work first so the latest dialog is the one just shown.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_contents)).getText().toString();
    }

    /** Without a site (the default) the SDK refuses (993): each OTP screen shows it and stays open. */
    @Test
    public void withoutASiteTheOtpScreensShowTheSdkError() {
        // An empty site id overrides the "site1" set in setUp for this test only.
        Config.Companion.setSITE_ID("");
        // Each list screen shows the error and stays open rather than finishing.
        assertFalse(Robolectric.buildActivity(OtpDeleteListActivity.class).setup().get().isFinishing());
        assertEquals("993", popupText());
        assertFalse(Robolectric.buildActivity(OtpRegistListActivity.class).setup().get().isFinishing());
        assertEquals("993", popupText());
        OtpAuthActivity auth = Robolectric.buildActivity(OtpAuthActivity.class).setup().get();
        // The auth screen shows the error only once the pattern layout is clicked.
        auth.findViewById(R.id.layout_pattern).performClick();
        assertEquals("993", popupText());
        OTPDataInputActivity input = input("svc1");
        input.binding.edtAuthcode.setText("1234");
        input.binding.btnConfirm.btnOK.performClick();
        // The data input screen shows its own inline message instead of the code in a popup.
        assertEquals(input.getString(R.string.otp_error_msg), input.binding.tvErrormsg.getText().toString());
    }

    @Test
    public void emptyAuthCodeShowsTheErrorWithoutAskingTheServer() {
        server.addService("svc1", "Bank", 6, 90);
        OTPDataInputActivity input = input("svc1");
        // The auth code field is left empty before confirming.
        input.binding.btnConfirm.btnOK.performClick();
        assertEquals(View.VISIBLE, input.binding.tvErrormsg.getVisibility());
        assertEquals(input.getString(R.string.otp_authcode_no_input), input.binding.tvErrormsg.getText().toString());
        // No seed was issued, so the empty input never reached the server.
        assertNull(server.issuedSeed("svc1"));
    }
}
