/*
 * Runs the UAF operation named "Dereg" with the given user, device and reply handler, and
 * overrides sendsResponse to return false.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.os.Handler;

/** The "Dereg" job: FIDO UAF deregistration (the client removes the keys; UAF sends no response to the server). */
class DeregistrationOperation extends UafOperation {
    DeregistrationOperation(Context context, String userName, String deviceId, Handler replyHandler) {
        super("Dereg", context, userName, deviceId, replyHandler);
    }

    @Override
    boolean sendsResponse() {
        return false;
    }
}
