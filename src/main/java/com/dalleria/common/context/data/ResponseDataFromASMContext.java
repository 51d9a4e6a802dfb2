/*
 * A Gson-mapped result object: fromJSON rebuilds it from text, and the setters fill it before
 * toJSON. Gson writes the byte array fields as JSON arrays of numbers, not base64 strings, so both
 * sides must use that form.
 */
package com.dalleria.common.context.data;

import com.google.gson.Gson;

/** What the ASM hands back to the SDK beside the UAF message (JSON in the result bundle). */
public class ResponseDataFromASMContext {
    private String authToken;
    private String finalchallenge;
    private String newcustomchallenge;
    /**
     * In JSON each byte is a signed number from -128 to 127. For example, the byte 0xFF appears as
     * -1.
     */
    private byte[] privateCertificate;
    private byte[] privatePublickey;
    private byte[] privateSequencePubkeyInfo;
    /**
     * Has only a getter, so its value only comes from fromJSON.
     */
    private String p7SignedData;
    private String[] p7SignedDataList;
    /**
     * Filled only by fromJSON. Each element maps through ResponseMultiSignDataContext's own
     * fields.
     */
    private ResponseMultiSignDataContext[] multiSignedData;

    /**
     * Returns null for null or empty text and throws JsonSyntaxException on malformed JSON.
     */
    public static ResponseDataFromASMContext fromJSON(String json) {
        return new Gson().fromJson(json, ResponseDataFromASMContext.class);
    }

    /**
     * Null fields are left out. Set byte arrays become number arrays.
     */
    public String toJSON() {
        return new Gson().toJson(this);
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getFinalchallenge() {
        return finalchallenge;
    }

    public void setFinalchallenge(String finalchallenge) {
        this.finalchallenge = finalchallenge;
    }

    public String getNewcustomchallenge() {
        return newcustomchallenge;
    }

    public void setNewcustomchallenge(String newcustomchallenge) {
        this.newcustomchallenge = newcustomchallenge;
    }

    public byte[] getPrivateCertificate() {
        return privateCertificate;
    }

    public void setPrivateCertificate(byte[] privateCertificate) {
        this.privateCertificate = privateCertificate;
    }

    /**
     * There is no getter, so the value only leaves through toJSON.
     */
    public void setPrivatePublickey(byte[] privatePublickey) {
        this.privatePublickey = privatePublickey;
    }

    public byte[] getPrivateSequencePubkeyInfo() {
        return privateSequencePubkeyInfo;
    }

    public void setPrivateSequencePubkeyInfo(byte[] privateSequencePubkeyInfo) {
        this.privateSequencePubkeyInfo = privateSequencePubkeyInfo;
    }

    public String getP7SignedData() {
        return p7SignedData;
    }

    public String[] getP7SignedDataList() {
        return p7SignedDataList;
    }

    public ResponseMultiSignDataContext[] getMultiSignedData() {
        return multiSignedData;
    }
}
