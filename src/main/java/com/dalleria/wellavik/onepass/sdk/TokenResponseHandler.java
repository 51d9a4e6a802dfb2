/*
 * Passes a token answer to the session. A transport failure ends the session instead.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Message;

import com.dalleria.common.OPHandler;

/** A token server answer (envelope resultCode/resultMsg/resultData) → handleServerResponse of the session. */
class TokenResponseHandler extends OPHandler {
    private final OnePassMainActivity session;

    TokenResponseHandler(OnePassMainActivity session) {
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1200) {
            // On failure a null body becomes a null message. On success, at the next call, a null
            // body becomes "".
            session.finishWithError(msg.what, msg.obj == null ? null : msg.obj.toString());
            return;
        }
        session.handleServerResponse(msg.obj == null ? "" : msg.obj.toString());
    }
}
