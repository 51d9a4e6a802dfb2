/*
 * One signed assertion of an authentication response. The scheme and the base64url assertion go
 * out in JSON, and decode derives the aaid and keyId from that assertion for local use.
 */
package com.priretec.fido.uaf.protocol;

import android.util.Base64;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.tlv.TlvMessage;
import com.priretec.fido.tlv.TlvParser;

public class AuthenticatorSignAssertion {

    private static final int B64URL = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private String assertionScheme;
    private String assertion;
    /**
     * transient, so Gson neither writes nor reads it; it stays null until decode runs.
     */
    private transient String aaid;
    private transient String keyId;

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    // reads the AAID and the KeyID from the TLV auth assertion
    public void decode() throws TlvException {
        // A malformed base64url string makes Base64.decode throw IllegalArgumentException, and a
        // bad TLV throws TlvException. The getSessionId bytes become a String in the platform
        // default charset, and the getAttestation bytes are re-encoded as base64url.
        TlvMessage msg = new TlvParser().parse(Base64.decode(assertion, B64URL));
        aaid = new String(msg.getSessionId());
        keyId = Base64.encodeToString(msg.getAttestation(), B64URL);
    }

    public String getAaid() {
        return aaid;
    }

    public String getKeyId() {
        return keyId;
    }
}
