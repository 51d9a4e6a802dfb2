/*
 * Finishes one step of a session from the plain view's Bundle. Only RESULT 1200 continues the
 * jobs.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/** The plain view's answer (RESULT, resultMsg): 1200 goes on with the jobs, anything else ends the session. */
class ResultCallbackReceiver extends ResultReceiver {
    private final OnePassMainActivity session;

    ResultCallbackReceiver(OnePassMainActivity session, Handler handler) {
        super(handler);
        this.session = session;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A missing Bundle or RESULT key counts as 3. For example, a null Bundle gives
        // finishWithError(3, null).
        int result = resultData == null ? 3 : resultData.getInt("RESULT", 3);
        if (result == 1200) {
            session.handleAuthResult(1200, null);
        } else {
            session.finishWithError(result, resultData == null ? null : resultData.getString(OnePassManager.RESULT_MSG));
        }
    }
}
