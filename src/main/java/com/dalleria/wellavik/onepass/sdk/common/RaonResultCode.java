/*
 * Maps result codes to display text. The lookup is a resource first, then a fixed fallback.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.content.Context;

/** Result codes as handed to the app, and their messages (string resource {@code onepass_error_<code>}). */
public class RaonResultCode {
    public static String getErrorMessage(int code, Context context) {
        if (context != null) {
            int id = context.getResources().getIdentifier("onepass_error_" + code, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        // With no resource, 1200 gives "OK" and, for example, 6020 gives "error 6020".
        return code == 1200 ? "OK" : "error " + code;
    }

    /**
     * Returns the code unchanged.
     */
    public static int getTypedCode(int code) {
        return code;
    }
}
