/*
 * Runs after the log upload finishes. The payload is delivered whether the sent flag is true or
 * false.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalleria.common.logger.OPLoggerManager;

/** After the log upload the session's result goes to the app (on the main thread). */
class LogUploadCallback implements OPLoggerManager.ILogSendCallback {
    private final OnePassMainActivity session;
    private final Bundle payload;

    LogUploadCallback(OnePassMainActivity session, Bundle payload) {
        this.session = session;
        this.payload = payload;
    }

    @Override
    public void onResult(boolean sent) {
        // Posting to the main looper runs notifyResultHandler and the delivery on the UI thread,
        // whichever thread the logger calls back on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                session.notifyResultHandler();
                OnePassManager.ResponseToApp(session.responseKey, payload);
            }
        });
    }
}
