/*
 * Static helpers that unwrap the user's private key with its secret and sign with it. Every
 * outcome is reported as a Bundle instead of an exception: 1200 with signedData on success, 6063
 * with the message on any failure.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import android.os.Bundle;


import java.security.PrivateKey;

/** Signing with the user's wrapped private key; results as a Bundle (resultCode, resultMsg, signedData). */
final class Signing {
    private Signing() {
    }

    static Bundle cms(byte[] data, byte[] certificate, byte[] encKey, byte[] secret, byte[] date, boolean attached) {
        try {
            // The signature is made first and then wrapped with the data and certificate. The same
            // date goes to both the signature and the SignedData builder.
            PrivateKey key = CmsBuilder.unwrap(encKey, secret);
            return ok(CmsBuilder.signedData(CmsBuilder.sign(key, data, date), data, certificate, date, attached));
        } catch (Exception e) {
            return error(e);
        }
    }

    /** A plain PKCS#1 SHA256withRSA signature over the signed attributes of data. */
    static Bundle p1(byte[] data, byte[] encKey, byte[] secret, byte[] date) {
        try {
            return ok(CmsBuilder.sign(CmsBuilder.unwrap(encKey, secret), data, date));
        } catch (Exception e) {
            return error(e);
        }
    }

    private static Bundle ok(byte[] signed) {
        Bundle b = new Bundle();
        b.putInt("resultCode", 1200);
        b.putString("resultMsg", "OK");
        b.putByteArray("signedData", signed);
        return b;
    }

    private static Bundle error(Exception e) {
        Bundle b = new Bundle();
        b.putInt("resultCode", 6063);
        // String.valueOf stores a null message as the text "null" rather than a missing entry.
        b.putString("resultMsg", String.valueOf(e.getMessage()));
        return b;
    }

}
