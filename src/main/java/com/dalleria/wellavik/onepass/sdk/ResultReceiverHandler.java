/*
 * Adapts the plain view's ResultReceiver callback to OPAuthentication.handleActivityResult under
 * PLAIN_VIEW_REQUEST_CODE. The resultCode is passed through unchanged.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/** The plain view's answer to OPAuthentication (request code 10002, Bundle RESULT/resultMsg). */
class ResultReceiverHandler extends ResultReceiver {
    private final OPAuthentication op;

    ResultReceiverHandler(OPAuthentication op, Handler handler) {
        super(handler);
        this.op = op;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A null Bundle is replaced by an empty one, so handleActivityResult always gets a Bundle.
        op.handleActivityResult(OPAuthentication.PLAIN_VIEW_REQUEST_CODE, resultCode, resultData == null ? new Bundle() : resultData);
    }
}
