/*
 * A read-only holder. Without setters or a parser of its own, its fields get values only through
 * Gson reflection, for example when an enclosing AdditionalInfoContext is parsed.
 */
package com.dalleria.common.context.data;

import com.google.gson.Gson;

/** The issue information of an issueCert/updateCert append job ({@code issueInfo}). */
public class AdditionalIssueInfoContext {
    private String issueType;
    private String refNumber;
    private String caCode;
    private String rlCode;
    private String rlAddress;
    private String authCode;
    private String secureToken;
    /**
     * A single nested object here, not an array as in AdditionalInfoContext.
     */
    private AdditionalCertInfoContext certInfo;

    public String getIssueType() {
        return issueType;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getCaCode() {
        return caCode;
    }

    public String getRlCode() {
        return rlCode;
    }

    public String getRlAddress() {
        return rlAddress;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getSecureToken() {
        return secureToken;
    }

    public AdditionalCertInfoContext getCertInfo() {
        return certInfo;
    }

    @Override
    public String toString() {
        // Serializes with a new Gson, leaving out null fields. The nested certInfo appears as an
        // embedded object.
        return new Gson().toJson(this);
    }
}
