/*
 * A Gson-mapped relying-party context with six string fields: device id, facet id, registration
 * data, trID, transaction text and user name. It round-trips through the shared GJson.gson
 * instance, and isEmpty checks every one of the six fields.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.util.FileHelper;
import com.google.gson.JsonSyntaxException;

public class RpContext {
    private String deviceId;
    private String facetId;
    private String registrationData;
    private String trID;
    private String transactionText;
    private String userName;

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTrID() {
        return this.trID;
    }

    public void setTrID(String trID) {
        this.trID = trID;
    }

    public String getFacetId() {
        return this.facetId;
    }

    public void setFacetId(String facetId) {
        this.facetId = facetId;
    }

    public String getRegistrationData() {
        return this.registrationData;
    }

    public void setRegistrationData(String registrationData) {
        this.registrationData = registrationData;
    }

    public String getTransactionText() {
        return this.transactionText;
    }

    public void setTransactionText(String transactionText) {
        this.transactionText = transactionText;
    }

    /**
     * A JsonSyntaxException is rethrown as a plain Exception without its cause; empty input yields
     * null, not an exception.
     */
    public static RpContext fromJSON(String json) throws Exception {
        try {
            return GJson.gson.fromJson(json, RpContext.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(FileHelper.xorDecode(""));
        }
    }

    /**
     * True only when all six fields are null; an empty string counts as present.
     */
    public boolean isEmpty() {
        return this.deviceId == null && this.facetId == null && this.registrationData == null && this.trID == null
                && this.transactionText == null && this.userName == null;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }
}
