/*
 * Authentication request as read from the server's JSON. parse fills this object from a freshly
 * parsed copy, the getters expose its parts, and toJson writes it back in the array form that
 * UAFMessageBase uses.
 */
package com.priretec.fido.uaf.protocol;

import android.util.Base64;

public class AuthenticationRequest {

    private OperationHeader header;
    private String challenge;
    private Transaction[] transaction;
    private Policy policy;

    public void parse(String json) {
        AuthenticationRequest r = UAFMessageBase.fromJson(json, AuthenticationRequest.class);
        header = r.header;
        challenge = r.challenge;
        transaction = r.transaction;
        policy = r.policy;
    }

    public String toJson() {
        return UAFMessageBase.toJson(this);
    }

    public OperationHeader getHeader() {
        return header;
    }

    public String getChallenge() {
        return challenge;
    }

    // the challenge, given as raw bytes (base64url without padding)
    public void setData(byte[] data) {
        // The url-safe alphabet is used with no line breaks and no '=': three bytes give four
        // characters, and one byte gives two.
        challenge = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public Transaction[] getTransactions() {
        return transaction;
    }

    public Policy getPolicy() {
        return policy;
    }
}
