/*
 * Forwards a screen's Message to handleActivityResult. The request code comes from what and the
 * result code from arg1.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Message;

import com.dalleria.common.OPHandler;

/** A screen's result posted as a Message (what = request code, arg1 = result code, data = result Bundle). */
class SdkResultHandler extends OPHandler {
    private final OPAuthentication op;

    SdkResultHandler(OPAuthentication op) {
        this.op = op;
    }

    @Override
    public void handleMessage(Message msg) {
        op.handleActivityResult(msg.what, msg.arg1, msg.getData());
    }
}
