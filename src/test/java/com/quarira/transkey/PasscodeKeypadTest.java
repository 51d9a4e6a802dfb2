/*
 * Opens the passcode screen in authentication mode and checks that setting up the keypad stops at
 * its licence gate: the latest toast carries the error code as text while the activity stays open.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.priretec.onepass.motp.authnr.passcode.ui.AuthnrPasscodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeKeypadTest {
	/**
	 * The passcode screen (its extra names are hidden, so all read "") sets up TransKeyCtrl and asks for the keypad;
	 * the keypad stops at its licence gate and shows the licence error instead of any key.
	 */
	@Test
	public void passcodeScreenStopsAtTheKeypadLicenceGate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthnrPasscodeActivity.class);
		// The extra key is the empty string, matching the names the screen reads.
		intent.putExtra("", 2); // mode 2: authenticate with the current passcode
		AuthnrPasscodeActivity activity = Robolectric.buildActivity(AuthnrPasscodeActivity.class, intent).setup().get();

		// The toast text is the licence error code itself, rendered as a string.
		assertEquals("-1000", ShadowToast.getTextOfLatestToast());
		// Failing the licence gate must not close the screen.
		assertFalse(activity.isFinishing());
	}
}
