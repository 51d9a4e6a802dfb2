/*
 * Logs each vaccine screen result and returns it to the calling activity, with the code and its
 * argument strings packed into an Intent under two fixed extra keys. It also wraps runtime
 * permission requests.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solrelia.smartmedic.VLog;

import java.util.Arrays;

/** Passes the results of the vaccine screens on to their callers. */
public final class ResultHelper {
    public static final String EXTRA_RESULT = "vaccine_result";
    public static final String EXTRA_ARGS = "vaccine_result_args";

    /** Hands {@code resultCode} (1000 nothing found, 1010 removed, 1100 cancelled, ...) to the activity's caller. */
    public static void handleResult(Activity activity, int resultCode, String[] args) {
        log(activity, resultCode, args);
        // The code travels twice: as the activity result code and as the EXTRA_RESULT extra.
        activity.setResult(resultCode, new Intent().putExtra(EXTRA_RESULT, resultCode).putExtra(EXTRA_ARGS, args));
    }

    public static void log(Context context, int resultCode, String[] args) {
        // The context is not read. Arrays.toString prints null args as "null".
        VLog.log("ResultHelper", resultCode + " " + Arrays.toString(args));
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // An empty array or a device before M skips the request, so no permission result callback
        // arrives in that case.
        if (permissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.requestPermissions(permissions, requestCode);
    }
}
