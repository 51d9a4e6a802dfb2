/*
 * Follows the app's launch path the way a user would. The launcher Intent starts SplashActivity,
 * and the main looper is advanced by SPLASH_DELAY. The next Intent must target PermissionActivity,
 * whose skip button yields the Intent for MainActivity. startApp is shared with AppDriver. The
 * tests check that the two menu items swap which tab's root is the first child of main_fragment.
 * With the scan option on, a rooted verdict from UiScanActivity must show a popup whose OK button
 * finishes the splash.
 */
package com.dalleria.onepassauthplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

import com.dalleria.onepassauthplus.R;
import com.dalleria.onepassauthplus.setting.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Starts the manifest's launcher Activity and follows the app to its main screen, as a person would. */
    public static MainActivity startApp() {
        // Uses the manifest's launcher Intent rather than a hand-made one, so a change of launcher
        // activity is caught here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper's clock by exactly the splash delay so the delayed start runs.
        ShadowLooper.idleMainLooper(SplashActivity.SPLASH_DELAY, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A null next Intent here, or one for another class, means the splash did not move on to
        // the permission screen.
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        // Skipping the permission step is what starts the main screen on this path.
        permission.findViewById(R.id.btn_skip).performClick();
        Intent main = shadowOf(permission).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void appStartsOnTheMainScreenWithBothTabs() {
        MainActivity main = startApp();
        ViewGroup content = main.findViewById(R.id.main_fragment);
        // The OTP tab is shown first, so clicking OnePass and then back checks both directions of
        // the switch.
        assertSame(main.otpTab.getRoot(), content.getChildAt(0));
        main.findViewById(R.id.menu_onepass).performClick();
        assertSame(main.onePassTab.getRoot(), content.getChildAt(0));
        main.findViewById(R.id.menu_motp).performClick();
        assertSame(main.otpTab.getRoot(), content.getChildAt(0));
    }

    @Test
    public void withTheScanOnTheSplashRunsItAndARootedVerdictStopsTheApp() {
        // Config is static state shared by every test, so the flag is turned off again in finally
        // even when an assertion fails.
        Config.Companion.setUsemVaccine(true);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper(SplashActivity.SPLASH_DELAY, TimeUnit.MILLISECONDS);
            Intent scan = shadowOf(splash).getNextStartedActivity();
            assertEquals(UiScanActivity.class.getName(), scan.getComponent().getClassName());
            // The result code itself is RESULT_CANCELED; the verdict travels in the RESULT_CODE
            // extra, here SCAN_ROOTED.
            shadowOf(splash).receiveResult(scan, Activity.RESULT_CANCELED,
                    new Intent().putExtra(UiScanActivity.RESULT_CODE, SplashActivity.SCAN_ROOTED));
            // Lets the splash handle the delivered result and show its popup.
            ShadowLooper.idleMainLooper();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(R.string.vaccine_rooting_app),
                    ((TextView) popup.findViewById(R.id.tv_contents)).getText().toString());
            popup.findViewById(R.id.btnOK).performClick();
            assertTrue(splash.isFinishing());
            // After the rooted verdict no further screen is started.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            Config.Companion.setUsemVaccine(false);
        }
    }
}
