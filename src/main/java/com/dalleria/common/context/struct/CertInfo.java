/*
 * Holds one certificate's attributes as plain strings (AAID, issue type, serial number, issuer and
 * subject DN, expiry, key id, OID) behind getters and setters that only assign and return, with no
 * parsing or checks. It also has two static string helpers: one reverses a two-key XOR, and one
 * returns its input as given.
 */
package com.dalleria.common.context.struct;

public class CertInfo {
    private String aaid;
    private String issueType;
    private String serialNumber;
    private String issuerDn;
    private String subjectDn;
    private String notAfter;
    private String keyId;
    private String oid;

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getAaid() {
        return this.aaid;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueType() {
        return this.issueType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setIssuerDn(String issuerDn) {
        this.issuerDn = issuerDn;
    }

    public String getIssuerDn() {
        return this.issuerDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public String getSubjectDn() {
        return this.subjectDn;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getNotAfter() {
        return this.notAfter;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyId() {
        return this.keyId;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return this.oid;
    }

    // Decodes a string by XOR-ing its characters from the end with alternating keys 0x59 and 0x45.
    public static String xorDecode(String encoded) {
        // The output has the same length as the input, so each index is written exactly once by
        // the loop below.
        char[] decoded = new char[encoded.length()];
        // The loop walks from the last character two at a time, so the keys line up from the end.
        // For length 3, index 2 uses 89, index 1 uses 69, index 0 uses 89, and then the loop
        // stops.
        for(int i = encoded.length() - 1; i >= 0; i -= 2) {
            decoded[i] = (char)(encoded.charAt(i) ^ 89);
            // With an odd length the pair at the front has only one character, and this stops
            // before reading index -1.
            if(i - 1 < 0) {
                break;
            }
            decoded[i - 1] = (char)(encoded.charAt(i - 1) ^ 69);
        }
        return new String(decoded);
    }

    /**
     * Returns the argument unchanged, so a null input comes back as null.
     */
    public static String decode(String s) {
        return s;
    }
}
