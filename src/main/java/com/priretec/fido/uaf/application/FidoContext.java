/*
 * A Gson-mapped context for a FIDO operation, made of seven string fields: user, device, policy,
 * transaction text, channel binding, facet and trID. fromJSON and toJSON go through the shared
 * GJson.gson instance. isEmpty looks at only five of the fields.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.util.ObjectCheck;
import com.google.gson.JsonSyntaxException;

public class FidoContext {
    private String channelBinding;
    private String deviceID;
    private String facetId;
    private String policyID;
    private String trID;
    private String transactionText;
    private String userID;

    /**
     * Only JsonSyntaxException is caught; it is replaced by a plain Exception without the original
     * as cause, so Gson's parse details are lost. Empty input yields null rather than an
     * exception.
     */
    public static FidoContext fromJSON(String json) throws Exception {
        try {
            return GJson.gson.fromJson(json, FidoContext.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(ObjectCheck.xorDecode(""));
        }
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    public String getChannelBinding() {
        return this.channelBinding;
    }

    public void setChannelBinding(String channelBinding) {
        this.channelBinding = channelBinding;
    }

    public String getTransactionText() {
        return this.transactionText;
    }

    public void setTransactionText(String transactionText) {
        this.transactionText = transactionText;
    }

    public String getPolicyID() {
        return this.policyID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public String getUserID() {
        return this.userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getDeviceID() {
        return this.deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * facetId and trID are not checked, so a context that holds only those still reports empty.
     * Empty strings count as set.
     */
    public boolean isEmpty() {
        return this.userID == null && this.deviceID == null && this.policyID == null && this.transactionText == null && this.channelBinding == null;
    }
}
