/*
 * Runs UafOperation with op "Reg" and answers true to sendsResponse, so the FIDO client's message
 * is posted on to the server before the job reports.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.os.Handler;

/** The "Reg" job: FIDO UAF registration with the server. */
class RegistrationOperation extends UafOperation {
    RegistrationOperation(Context context, String userName, String deviceId, Handler replyHandler) {
        super("Reg", context, userName, deviceId, replyHandler);
    }

    @Override
    boolean sendsResponse() {
        return true;
    }
}
