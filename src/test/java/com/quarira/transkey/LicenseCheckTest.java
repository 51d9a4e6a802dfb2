/*
 * Checks that LicenseVerifier refuses everything: the licence check, the PATTERN feature check and
 * the status query must all answer -1000 for an arbitrary licence string.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.quarira.transkey.util.LicenseVerifier;
import com.quarira.transkey.util.PatternMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
	@Test
	public void licenceAndPatternFeatureAreRefused() {
		Context context = RuntimeEnvironment.getApplication();
		LicenseVerifier verifier = new LicenseVerifier(context, "any-licence");
		assertEquals(-1000, verifier.checkLicense());
		assertEquals(-1000, verifier.checkFeature(PatternMode.PATTERN));
		assertEquals(-1000, verifier.getLicenseStatus());
	}
}
