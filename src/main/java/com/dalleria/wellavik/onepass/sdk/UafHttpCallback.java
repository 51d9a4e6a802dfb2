/*
 * Turns the server's verdict on a UAF response into OPAuthentication callbacks.
 */
package com.dalleria.wellavik.onepass.sdk;

import com.dalleria.common.http.IRaonHTTPCallback;
import com.priretec.fido.uaf.application.ServerResponse;

/** The server's answer to the UAF response (ServerResponse) → the job's result. */
class UafHttpCallback implements IRaonHTTPCallback {
    private final OPAuthentication op;

    UafHttpCallback(OPAuthentication op) {
        this.op = op;
    }

    @Override
    public void onHttpResponse(int resultCode, String msg) {
        // Every transport-level outcome is routed through notifyError with its code and text.
        op.notifyError(resultCode, msg);
    }

    @Override
    public void onHttpData(String data) {
        ServerResponse response;
        try {
            response = ServerResponse.fromJSON(data);
        } catch (Exception e) {
            op.notifyError(6020, e.getMessage());
            return;
        }
        if (response.getStatusCode() == 1200) {
            // The session key is kept only on status 1200. On any other status the previous
            // sessionKey stays in place.
            op.sessionKey = response.getSessionKey();
        }
        // Status, description and custom challenge are forwarded whatever the status, so failures
        // arrive here too.
        op.sendResultMessage(response.getStatusCode(), response.getDescription(), response.getCustomChallenge());
    }
}
