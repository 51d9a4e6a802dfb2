/*
 * Forwards each job's result Bundle to handleAuthResult together with its RESULT code; a Bundle
 * without RESULT is reported as 6039.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Bundle;
import android.os.Message;

import com.dalleria.common.OPHandler;

/** The result of one job (Bundle key RESULT and the job's data) → the session goes on with the next job. */
class JobResponseHandler extends OPHandler {
    private final OnePassMainActivity session;

    JobResponseHandler(OnePassMainActivity session) {
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        session.handleAuthResult(data.getInt("RESULT", 6039), data);
    }
}
