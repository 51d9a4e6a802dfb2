/*
 * STAND-IN for the vendor licence SDK com.dalleria.license.RSLicenseChecker, which cannot be had.
 * Written from its only caller (com.quarira.transkey.util.LicenseVerifier). It can verify no licence,
 * so it always refuses: no file, key or setting makes it pass.
 */
package com.dalleria.license;

import android.content.Context;

public final class RSLicenseChecker {
	/** Result of checkLicenseFile when the licence cannot be verified. */
	public static final int LICENSE_REFUSED = -1;

	private final Context context;

	private RSLicenseChecker(Context context) {
		this.context = context;
	}

	public static RSLicenseChecker getInstance(Context context) {
		return new RSLicenseChecker(context);
	}

	/** Refuses every licence file: the vendor's verification is not available. */
	public int checkLicenseFile(String fileName) {
		return LICENSE_REFUSED;
	}

	public boolean doubleCheckLicense() {
		return false;
	}

	/** No licence was accepted, so no option is licensed. */
	public String getSchema_Options() {
		return null;
	}
}
