/*
 * Forwards the FIDO client's Message to handleActivityResult. The message's what is used as the
 * request code.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Message;

import com.dalleria.common.OPHandler;

/** The FIDO client's result (what = request code 3502, Bundle with resultCode, UAFIntentType, errorCode, message). */
class SdkHandler extends OPHandler {
    private final OPAuthentication op;

    SdkHandler(OPAuthentication op) {
        this.op = op;
    }

    @Override
    public void handleMessage(Message msg) {
        // getInt returns 0 when the Bundle has no resultCode.
        op.handleActivityResult(msg.what, msg.getData().getInt("resultCode"), msg.getData());
    }
}
