/*
 * Holds three process-wide flags for the vaccine screens and turns a few integer codes into string
 * resources, each shown as a short toast on the main thread.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.priretec.onepass.motp.sdk.R;

/** Settings of the vaccine screens and their toasts. */
public final class Global {
    public static boolean debug = false;
    public static boolean useBroadcast = false;
    public static boolean checkRootProcess = false;

    /** Shows toast {@code code} (9 signatures updated, 13 engine updated, 14 engine files invalid, 15 root check) from any thread. */
    public static void ToastMessage(final Context context, int code) {
        final int res;
        switch (code) {
            case 9: res = R.string.vaccine_toast_signature_updated; break;
            case 13: res = R.string.vaccine_toast_engine_updated; break;
            case 14: res = R.string.vaccine_toast_engine_invalid; break;
            case 15: res = R.string.vaccine_toast_root_check; break;
            // Any other code returns here, so no Handler is created and nothing is posted.
            default: return;
        }
        // Posting to the main looper lets worker threads call this. The context stays referenced
        // until the Runnable has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
