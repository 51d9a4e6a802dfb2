/*
 * Static pass-throughs to DataManager, so the FIDO client reads the policy, app title and dialog
 * setting without knowing where they are stored.
 */
package com.dalleria.wellavik.onepass.sdk.core;

import android.content.Context;

import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.structs.FidoPolicy;

/** The FIDO client's view of the SDK session settings (held by DataManager). */
public class ClientConfig {
    public static FidoPolicy getFidoPolicy() {
        return DataManager.getFidoPolicy();
    }

    public static String getAppTitle(Context context) {
        return DataManager.getAppTitle(context);
    }

    /**
     * Returns the one-touch flag held by DataManager.
     */
    public static boolean isDialogShown() {
        return DataManager.isOneTouch();
    }
}
