package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.FrameLayout;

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
		intent.putExtra("", 2); // mode 2: authenticate with the current passcode
		AuthnrPasscodeActivity activity = Robolectric.buildActivity(AuthnrPasscodeActivity.class, intent).setup().get();

		assertEquals("-1000", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/** Asked to prevent capture, the embedded keypad secures the screen's window and the keypad dialog its own. */
	@Test
	public void capturePreventionSecuresTheKeypadWindows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = new Intent().putExtra("mTK_Prevent_Capture", true);

		new TransKeyCtrl(activity).init(intent, new FrameLayout(activity), null, null, null, null, null, null);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

		TransKeyDialog dialog = new TransKeyDialog(activity);
		dialog.init(intent);
		assertNotEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
	}
}
