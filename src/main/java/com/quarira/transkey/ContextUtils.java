package com.quarira.transkey;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ContextUtils {
	/** The Activity a context belongs to, or null. */
	public static Activity getActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** True when the keys are re-arranged, so saved dummy-key positions must not be reused. */
	public static boolean isRestricted(Context context) {
		return KeyRearrangeSetting.isEnabled(context);
	}
}
