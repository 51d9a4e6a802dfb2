/*
 * Gson maps JSON to and from the private fields by their names, so renaming a field changes its
 * JSON key. toString returns the same text as toJSON.
 */
package com.dalleria.common.context.data;

import com.google.gson.Gson;

/** A certificate entry of an append job ({@code certInfo[]}) as the server sends it. */
public class AdditionalCertInfoContext {
    private String issueType;
    private String tokenSN;
    private String aaid;
    private String certificate;
    private String statusCode;
    private String publicKey;

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
     */
    public static AdditionalCertInfoContext fromJSON(String json) {
        return new Gson().fromJson(json, AdditionalCertInfoContext.class);
    }

    /**
     * A new Gson is made on each call. Null fields are left out of the output by default.
     */
    public String toJSON() {
        return new Gson().toJson(this);
    }

    public String getIssueType() {
        return issueType;
    }

    public String getTokenSN() {
        return tokenSN;
    }

    public String getAaid() {
        return aaid;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getPublicKey() {
        return publicKey;
    }

    @Override
    public String toString() {
        return toJSON();
    }
}
