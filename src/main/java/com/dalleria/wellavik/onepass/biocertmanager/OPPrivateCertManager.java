/*
 * Requests a certificate for a public key held by the authenticator, and wraps signatures the
 * authenticator made into CMS SignedData. issue() sends an issueCert request; its answer arrives
 * on a handler and becomes an IOPResultCallback result. The p7 and pdf methods share build(),
 * which hands the finished PKCS#1 signature to CmsBuilder. No key material is kept here; the
 * Context is held only for the HTTP call.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.dalleria.common.OPHandler;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.wellavik.onepass.biocertmanager.callback.IOPResultCallback;

import org.json.JSONObject;

/**
 * The ASM's private certificate: issued for a key held by the authenticator (the ASM signs the proof of possession)
 * by the registration authority at rlAddress; PKCS#7 assembled around a signature the authenticator made.
 */
public class OPPrivateCertManager {
    private final Context context;

    public OPPrivateCertManager(Context context) {
        this.context = context;
    }

    public void issue(byte[] publicKey, byte[] popSign, String rlCode, String authCode, String rlAddress, final IOPResultCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("publicKey", Base64URLHelper.encodeToString(publicKey));
            // popSign is optional. A null value adds no mapping, so the field is simply absent.
            body.put("popSign", popSign == null ? null : Base64URLHelper.encodeToString(popSign));
            body.put("rlCode", rlCode);
            body.put("authCode", authCode);
        } catch (Exception ignored) {
        }
        RaonHttpRequest.response(context, rlAddress, "issueCert", body.toString(), new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                // A null obj becomes an empty string. In the success path, new JSONObject("") then
                // throws, which is reported as 6020.
                String text = msg.obj == null ? "" : msg.obj.toString();
                // what carries the transport status. Anything other than 1200 is passed on with
                // the raw text and an empty Bundle.
                if (msg.what != 1200) {
                    callback.onResult(msg.what, text, new Bundle());
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(text);
                    // resultCode is read as text and parsed; a non-numeric value throws
                    // NumberFormatException and ends in 6020.
                    int code = Integer.parseInt(answer.getString("resultCode"));
                    Bundle data = new Bundle();
                    // Only a 1200 answer is expected to carry resultData.certificate, which is
                    // base64url and is decoded to raw bytes. Other codes reach the callback with
                    // an empty Bundle and the server's resultMsg, or "" when that is missing.
                    if (code == 1200) {
                        data.putByteArray("certificate", Base64URLHelper.decode(answer.getJSONObject("resultData").getString("certificate")));
                    }
                    callback.onResult(code, answer.optString("resultMsg"), data);
                } catch (Exception e) {
                    // Malformed JSON, a missing field or bad base64 all map to 6020 with the
                    // exception message.
                    callback.onResult(6020, e.getMessage(), new Bundle());
                }
            }
        });
    }

    /** SignedData with the content attached; signature is the authenticator's PKCS#1 signature over the signed attributes. */
    public byte[] p7SignFromP1Sign(byte[] signature, byte[] tranData, byte[] certificate, byte[] signReqDt, boolean teeKey) throws OPException {
        return build(signature, tranData, certificate, signReqDt, true);
    }

    /** Detached SignedData over the document (PDF signing). */
    public byte[] pdfSignFromP1Sign(byte[] signature, byte[] documentData, byte[] certificate, byte[] signReqDt, boolean teeKey) throws OPException {
        return build(signature, documentData, certificate, signReqDt, false);
    }

    /**
     * The two entry points differ only in attached. Failures become OPException 6063, the same
     * code Signing uses for signing errors.
     */
    private static byte[] build(byte[] signature, byte[] content, byte[] certificate, byte[] signReqDt, boolean attached) throws OPException {
        try {
            return CmsBuilder.signedData(signature, content, certificate, signReqDt, attached);
        } catch (Exception e) {
            throw new OPException(e.getMessage(), 6063);
        }
    }
}
