/*
 * Handles the server's answer to an authentication request and launches the FIDO client. Transport
 * errors and non-1200 status codes go to op.notifyError. Otherwise the UAF request is wrapped,
 * processed by op, extended with a custom challenge and handed to the client, whose answer arrives
 * on op.sdkHandler with request code 3502. It reads and writes OPAuthentication fields directly.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Intent;

import com.dalleria.common.http.IRaonHTTPCallback;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.uaf.application.ReturnUAFRequest;
import com.priretec.fido.uaf.application.UAFMessage;

/**
 * The server's UAF request (ReturnUAFRequest) → policy AAIDs, custom challenge with the append commands,
 * service context for the ASM, then the FIDO client is started (answer: request code 3502 to sdkHandler).
 */
class AuthHttpCallback implements IRaonHTTPCallback {
    private final OPAuthentication op;

    AuthHttpCallback(OPAuthentication op) {
        this.op = op;
    }

    @Override
    public void onHttpResponse(int resultCode, String msg) {
        // Every transport-level callback is forwarded to notifyError as given.
        op.notifyError(resultCode, msg);
    }

    @Override
    public void onHttpData(String data) {
        try {
            ReturnUAFRequest request = ReturnUAFRequest.fromJSON(data);
            if (request.getStatusCode() != 1200) {
                // The long status code is narrowed to int, and no message is passed.
                op.notifyError((int) request.getStatusCode(), null);
                return;
            }
            UAFMessage uafMessage = new UAFMessage();
            uafMessage.setUafProtocolMessage(request.getUafRequest());
            String message = uafMessage.toJson();
            // processAuthResponse runs on the message before the challenge is built from it.
            // customChallenge must be set before buildAuthResponse reads its bytes, and the
            // service context is prepared before the client starts.
            op.processAuthResponse(message);
            op.customChallenge = op.buildChallenge(message);
            op.prepareServiceContext();
            Intent intent = new Intent();
            intent.putExtra("UAFIntentType", "UAF_OPERATION");
            intent.putExtra("message", op.buildAuthResponse(message, op.customChallenge.getCustomChallengeBytes()));
            // The handler is registered before the client starts, so the client's answer reaches
            // op.sdkHandler tagged 3502.
            UAFClient.getInstance().setResponseHandler(op.sdkHandler, 3502);
            UAFClient.getInstance().start(op.context, intent);
        } catch (com.dalleria.common.error.OPException e) {
            // An OPException keeps its own code; any other failure maps to 6020.
            op.notifyError(e.getCode(), e.getMessage());
        } catch (Exception e) {
            op.notifyError(6020, e.getMessage());
        }
    }
}
