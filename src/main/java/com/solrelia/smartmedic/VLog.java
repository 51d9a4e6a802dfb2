/*
 * Debug logging gated by the static Constants.debug flag; String.valueOf turns a null message into
 * "null".
 */
package com.solrelia.smartmedic;

import android.util.Log;

import com.solrelia.smartmedic.core.Constants;

public final class VLog {
    public static void log(String tag, String msg) {
        if (Constants.debug) Log.d(tag, String.valueOf(msg));
    }
}
