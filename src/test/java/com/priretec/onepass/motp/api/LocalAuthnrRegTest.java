/*
 * Registers local authenticator types through SmartOTPAuthManager.reg and watches the
 * IAuthnrResultCallback, which records {type, code} pairs. Type 512 finishes without a screen.
 * Types 2, 4 and 16384 start an Activity, which startScreen picks up from the application's
 * started-activity queue and builds with Robolectric. The fingerprint case is completed through
 * ShadowFingerprintManager. Each test uses its own site id.
 */
package com.priretec.onepass.motp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import com.priretec.onepass.motp.callback.IAuthnrResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Register of each local authenticator type, from SmartOTPAuthManager.reg to the callback behind its ResultReceiver. */
@RunWith(RobolectricTestRunner.class)
public class LocalAuthnrRegTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<int[]> results = new ArrayList<>();
    /**
     * Keeps only the authenticator type and the result code of each callback; the data argument is
     * dropped.
     */
    private final IAuthnrResultCallback callback = (type, code, data) -> results.add(new int[]{type, code});

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> startScreen() throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        Class<Activity> cls = (Class<Activity>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started);
    }

    @Test
    public void silentRegistersWithoutAScreen() throws Exception {
        SmartOTPAuthManager am = new SmartOTPAuthManager("site-s", app);
        // Type 512 reports before reg returns: results is read without idling the looper, and 0 is
        // its success code.
        am.reg(512, callback);
        assertEquals(0, results.get(0)[1]);
        assertTrue(am.isRegistedAuthnr(512));
        am.dereg(512);
        // After dereg of the only registered type, getRegistedAuthnr returns 0.
        assertEquals(0, am.getRegistedAuthnr());
    }

    @Test
    public void fingerprintRegistersWhenTheSensorRecognisesTheFinger() throws Exception {
        // The sensor needs the system feature, detected hardware and one enrolled fingerprint
        // before the screen can start authentication.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fm);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SmartOTPAuthManager am = new SmartOTPAuthManager("site-f", app);
        am.reg(2, callback);
        // setup() runs the screen through create, start, resume and visible.
        startScreen().setup();
        // Reports a recognised finger to the authentication the screen started.
        sensor.authenticationSucceeds();
        // Runs main-looper work due within the next second, so posted and delayed results reach
        // the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, results.size());
        assertEquals(2, results.get(0)[0]);
        assertEquals(0, results.get(0)[1]);
        // isRegistedAuthnr(2) is true after the fingerprint succeeds.
        assertTrue(am.isRegistedAuthnr(2));
    }

    /**
     * The passcode screen reads its extras (request id, mode, tries, receiver) under hidden keys (""): the mode is lost,
     * no layout is set and it stops while it starts (NullPointerException); the PIN screen stops where it asks
     * getSystemService for its layout inflater by a hidden name. Nothing is registered.
     */
    @Test
    public void passcodeAndPinScreensStopWhileTheyStart() throws Exception {
        SmartOTPAuthManager am = new SmartOTPAuthManager("site-k", app);
        // Each type starts its own screen; 4 is the passcode screen and 16384 the PIN screen.
        for (int type : new int[]{4, 16384}) {
            am.reg(type, callback);
            ActivityController<Activity> c = startScreen();
            // The exception comes out of setup(), while the screen starts.
            assertThrows(NullPointerException.class, c::setup);
        }
        // Runs any work left on the main looper before checking that no callback arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertEquals(0, am.getRegistedAuthnr());
    }
}
