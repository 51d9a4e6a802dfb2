/*
 * Does one issue or update round trip. request makes or reuses the RSA key pair, puts its encoded
 * public key and its hash into the JSON body, and sends the body through the HTTP helper. The
 * response handler checks the transport code first and then the server's resultCode, and both must
 * be 1200 for success. Only then are the certificate and the wrapped private key stored in
 * OPBioSQLiteOpenHandler. Each failure path sends one reply and returns: 6039 for a local key or
 * JSON error, 6020 for a response that cannot be handled.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.OPHandler;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.wellavik.onepass.biocertmanager.util.OPCertManagerUtil;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Certificate issue/update as a server job: the new public key (base64url) goes with the issue data to the server
 * (command issueCert / updateCert); the answer's resultData.certificate (base64url DER) is the certificate. It is stored
 * with the wrapped private key under the public key hash, and the result goes to the caller's Handler
 * (what as given; Bundle resultCode, resultMsg, pukHash, certificate).
 */
class CertIssuer {
    final Context context;
    /**
     * keyPair stays set on this instance, so a later request reuses the same keys and the same
     * hash.
     */
    KeyPair keyPair;

    CertIssuer(Context context) {
        this.context = context;
    }

    void generateKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA, generated synchronously on the calling thread.
        g.initialize(2048);
        keyPair = g.generateKeyPair();
    }

    String getPublicKeyHash() throws Exception {
        // The digest of the encoded public key from OPCertManagerUtil.sha256, base64url encoded;
        // it is used as the certId row key, so one key pair always maps to one row.
        return Base64URLHelper.encodeToString(OPCertManagerUtil.sha256(keyPair.getPublic().getEncoded()));
    }

    void request(String url, String command, JSONObject body, final byte[] secret, final Handler handler, final int what) {
        try {
            if (keyPair == null) {
                generateKeyPair();
            }
            body.put("publicKey", Base64URLHelper.encodeToString(keyPair.getPublic().getEncoded()));
            body.put("pukHash", getPublicKeyHash());
        } catch (Exception e) {
            // A key or JSON failure is reported before any network call, with code 6039 and the
            // exception message.
            reply(handler, what, 6039, e.getMessage(), null, null);
            return;
        }
        RaonHttpRequest.response(context, url, command, body.toString(), new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                // A null obj becomes empty text, which is then passed on as the message when what
                // is not 1200.
                String text = msg.obj == null ? "" : msg.obj.toString();
                // msg.what is the transport result; any value other than 1200 is forwarded
                // unchanged as the result code.
                if (msg.what != 1200) {
                    reply(handler, what, msg.what, text, null, null);
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(text);
                    // resultCode arrives as a string; a non-numeric value throws
                    // NumberFormatException and ends in 6020.
                    int code = Integer.parseInt(answer.getString("resultCode"));
                    if (code != 1200) {
                        reply(handler, what, code, answer.optString("resultMsg"), null, null);
                        return;
                    }
                    String cert = answer.getJSONObject("resultData").getString("certificate");
                    // Recomputed from the same keyPair, so it equals the pukHash sent in the body.
                    String hash = getPublicKeyHash();
                    // The private key is wrapped with secret before it is stored; if wrapping or
                    // saving throws, the reply is 6020 instead of success.
                    new OPBioSQLiteOpenHandler(context).saveCertificate(hash, cert,
                            Base64URLHelper.encodeToString(CmsBuilder.wrap(keyPair.getPrivate(), secret)));
                    reply(handler, what, 1200, answer.optString("resultMsg"), hash, cert);
                } catch (Exception e) {
                    reply(handler, what, 6020, e.getMessage(), null, null);
                }
            }
        });
    }

    private static void reply(Handler handler, int what, int code, String msg, String pukHash, String cert) {
        // obtainMessage binds the message to handler, so it is delivered on that handler's thread;
        // pukHash and certificate are null on every failure.
        Message m = handler.obtainMessage(what);
        Bundle b = new Bundle();
        b.putInt("resultCode", code);
        b.putString("resultMsg", msg);
        b.putString("pukHash", pukHash);
        b.putString("certificate", cert);
        m.setData(b);
        handler.sendMessage(m);
    }
}
