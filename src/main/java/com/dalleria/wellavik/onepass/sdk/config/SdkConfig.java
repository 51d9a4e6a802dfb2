/*
 * Static pass-throughs to DataManager: two read the verification flag and options, and one stores
 * an extra Bundle for the session.
 */
package com.dalleria.wellavik.onepass.sdk.config;

import android.os.Bundle;

import com.dalleria.wellavik.onepass.sdk.c.DataManager;

/** The ASM responder's view of the SDK session (held by DataManager). */
public class SdkConfig {
    public static boolean isVerified() {
        return DataManager.isVerified();
    }

    public static String[] getOptions() {
        return DataManager.getOptions();
    }

    public static void setExtraBundle(Bundle bundle) {
        DataManager.setExtraBundle(bundle);
    }
}
