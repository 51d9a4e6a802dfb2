/*
 * Reports the server's answer to a P7 sign submission through Pkcs7Signer.reportResult.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Message;

import com.dalleria.common.OPHandler;

import org.json.JSONObject;

/** The server's answer to the P7 sign report → the p7Sign job's result (the server's resultCode and resultMsg). */
class SignResponseHandler extends OPHandler {
    private final Pkcs7Signer signer;

    SignResponseHandler(Pkcs7Signer signer) {
        this.signer = signer;
    }

    @Override
    public void handleMessage(Message msg) {
        String body = msg.obj == null ? "" : msg.obj.toString();
        // A transport failure reports the HTTP-level code, with the body as the message.
        if (msg.what != 1200) {
            Pkcs7Signer.reportResult(signer, msg.what, body);
            return;
        }
        try {
            JSONObject answer = new JSONObject(body);
            // The envelope's resultCode is parsed from a string. Unparsable JSON or a non-numeric
            // code falls to the catch and reports 6020, with a message that may be null.
            Pkcs7Signer.reportResult(signer, Integer.parseInt(answer.getString("resultCode")), answer.optString("resultMsg"));
        } catch (Exception e) {
            Pkcs7Signer.reportResult(signer, 6020, e.getMessage());
        }
    }
}
