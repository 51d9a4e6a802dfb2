package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.content.res.Resources;

import com.priretec.onepass.motp.authnr.passcode.ui.AuthnrPasscodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasscodeKeypadTest {
	/**
	 * The passcode screen (its extra names are hidden, so all read "") sets up TransKeyCtrl and shows the keypad;
	 * the keypad gets through its licence gate and stops where it looks up its key images by hidden names.
	 */
	@Test
	public void passcodeScreenStartsTheKeypadUntilItsHiddenKeyImages() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthnrPasscodeActivity.class);
		intent.putExtra("", 2); // mode 2: authenticate with the current passcode
		Resources.NotFoundException e = assertThrows(Resources.NotFoundException.class,
				() -> Robolectric.buildActivity(AuthnrPasscodeActivity.class, intent).setup());

		List<String> path = new ArrayList<>();
		for (StackTraceElement frame : e.getStackTrace()) {
			if (frame.getClassName().startsWith("com.")) {
				path.add(frame.getClassName().replaceAll(".*\\.", "") + "." + frame.getMethodName());
			}
		}
		assertEquals("TransKeyWebCtrl.loadKeyDrawables", path.get(0));
		assertEquals("TransKeyWebCtrl.changeKeypad", path.get(1));
		assertEquals("TransKeyWebCtrl.showKeypad", path.get(2));
		assertEquals("AuthnrPasscodeActivity.focusInput", path.get(3));
	}
}
