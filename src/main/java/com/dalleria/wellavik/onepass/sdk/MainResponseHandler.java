/*
 * Passes each message straight to reportLocalAuthFail, with what as the error code and obj's text
 * as the AAID; a null obj gives a null AAID.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Message;

import com.dalleria.common.OPHandler;

/** Messages of the running operation to the session: what = error code of a local authentication failure, obj = the AAID. */
class MainResponseHandler extends OPHandler {
    private final OnePassMainActivity session;

    MainResponseHandler(OnePassMainActivity session) {
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        session.reportLocalAuthFail(msg.what, msg.obj == null ? null : msg.obj.toString());
    }
}
