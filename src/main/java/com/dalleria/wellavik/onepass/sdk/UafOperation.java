/*
 * Runs one UAF job in three hops. execute posts a GetUAFRequest carrying the op and the user and
 * device context. requestCallback hands the returned UAF request to the FIDO client, and
 * clientHandler receives the client's answer. When sendsResponse is true, that answer goes to the
 * response URL and responseCallback receives the verdict. Every outcome, including parse failures
 * (6020), ends in exactly one reply to replyHandler.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.OPHandler;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.ReturnUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.ServerResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;

/**
 * A plain FIDO UAF round trip for a Reg or Dereg job: UAF request from the server, the FIDO client (request code
 * 3502), then (Reg) the UAF response to the server; the result goes to the session's job handler (RESULT, resultMsg).
 */
abstract class UafOperation extends BaseOperation {
    /**
     * Either "Reg" or another op name, passed by the subclass and sent verbatim in the request.
     */
    private final String op;
    private final String userName;
    private final String deviceId;
    /**
     * Receives every result as a RESULT / resultMsg Bundle.
     */
    private final Handler replyHandler;
    private InfoJob job;

    UafOperation(String op, Context context, String userName, String deviceId, Handler replyHandler) {
        this.op = op;
        // context is inherited from BaseOperation and is used for both HTTP calls and the FIDO
        // client.
        this.context = context;
        this.userName = userName;
        this.deviceId = deviceId;
        this.replyHandler = replyHandler;
    }

    /** Whether the client's UAF message goes back to the server (registration) or ends the job (deregistration). */
    abstract boolean sendsResponse();

    @Override
    public void execute(InfoJob job) {
        this.job = job;
        // UAFContext carries only the user name and device id. The server keys its UAF request on
        // them together with op.
        GetUAFRequest request = new GetUAFRequest();
        request.setOp(op);
        UAFContext uafContext = new UAFContext();
        uafContext.getRpc().setUserName(userName);
        uafContext.getRpc().setDeviceId(deviceId);
        request.setContext(uafContext.toJson());
        // Request id 1 marks the fetch of the UAF request. The answer arrives in requestCallback,
        // which is already set because field initialisers run during construction.
        RaonHttpRequest.response(context, ServerConfig.getUafRequestUrl(), 1, request.toJSON(), requestCallback);
    }

    private final IRaonHTTPCallback requestCallback = new IRaonHTTPCallback() {
        @Override
        public void onHttpResponse(int resultCode, String msg) {
            reply(resultCode, msg);
        }

        @Override
        public void onHttpData(String data) {
            try {
                ReturnUAFRequest request = ReturnUAFRequest.fromJSON(data);
                if (request.getStatusCode() != 1200) {
                    // A non-1200 server status replies with no message, so reply looks the text up
                    // from the code.
                    reply((int) request.getStatusCode(), null);
                    return;
                }
                UAFMessage message = new UAFMessage();
                message.setUafProtocolMessage(request.getUafRequest());
                Intent intent = new Intent();
                intent.putExtra("UAFIntentType", "UAF_OPERATION");
                intent.putExtra("message", message.toJson());
                // The response handler must be registered before start, or the client's result
                // (request code 3502) would not reach clientHandler.
                UAFClient.getInstance().setResponseHandler(clientHandler, 3502);
                UAFClient.getInstance().start(context, intent);
            } catch (Exception e) {
                reply(6020, e.getMessage());
            }
        }
    };

    private final OPHandler clientHandler = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // getShort gives 0 when the key is missing, and 0 means no error.
            short error = data.getShort("errorCode");
            String message = data.getString("message");
            if (error != 0 || message == null) {
                // A zero error with no message still fails, as 6000. For example, errorCode 0 with
                // message null gives RESULT 6000.
                reply(error != 0 ? error : 6000, null);
            } else if (!sendsResponse()) {
                // Without a server response step, a clean client result ends the job at once with
                // 1200.
                reply(1200, null);
            } else {
                try {
                    SendUAFResponse response = new SendUAFResponse();
                    response.setUafResponse(UAFMessage.fromJson(message).getUafProtocolMessage());
                    // Request id 2 marks the posting of the UAF response. Only the protocol
                    // message is extracted from the client's JSON and sent.
                    RaonHttpRequest.response(context, ServerConfig.getUafResponseUrl(), 2, response.toJSON(), responseCallback);
                } catch (Exception e) {
                    reply(6020, e.getMessage());
                }
            }
        }
    };

    private final IRaonHTTPCallback responseCallback = new IRaonHTTPCallback() {
        @Override
        public void onHttpResponse(int resultCode, String msg) {
            reply(resultCode, msg);
        }

        @Override
        public void onHttpData(String data) {
            try {
                ServerResponse response = ServerResponse.fromJSON(data);
                reply(response.getStatusCode(), response.getDescription());
            } catch (Exception e) {
                reply(6020, e.getMessage());
            }
        }
    };

    private void reply(int result, String msg) {
        Message m = replyHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("RESULT", result);
        // A null message is filled from RaonResultCode. For example, 6000 with no matching string
        // resource becomes "error 6000".
        b.putString(OnePassManager.RESULT_MSG, msg != null ? msg : RaonResultCode.getErrorMessage(result, context));
        m.setData(b);
        replyHandler.sendMessage(m);
    }
}
