/*
 * Gives each SDK screen an inactivity timer. onResume arms a one-shot task and onPause cancels it,
 * so the countdown starts again from zero each time the screen returns. A subclass's onTimeout
 * that calls super also cancels the pending task.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalleria.wellavik.onepass.sdk.c.DataManager;

/** Base of the SDK's screens: calls onTimeout() when the screen stays shown longer than DataManager.getTimeoutSeconds(). */
public class OPBaseActivity extends Activity {
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        int seconds = DataManager.getTimeoutSeconds();
        // Zero or a negative value means no timeout. The 1000L keeps the product in long; for
        // example, 30 gives 30000 ms.
        if (seconds > 0) {
            timeoutHandler.postDelayed(timeoutTask, seconds * 1000L);
        }
    }

    @Override
    protected void onPause() {
        timeoutHandler.removeCallbacks(timeoutTask);
        super.onPause();
    }

    public void onTimeout() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }
}
