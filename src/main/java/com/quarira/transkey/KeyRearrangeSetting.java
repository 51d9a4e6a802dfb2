package com.quarira.transkey;

import android.content.Context;

/** Whether the keypads re-arrange (shuffle) their keys each time they are shown. */
public final class KeyRearrangeSetting {
	private static boolean enabled;

	public static void setEnabled(Context context, boolean reArrange) {
		enabled = reArrange;
	}

	public static boolean isEnabled(Context context) {
		return enabled;
	}
}
