/*
 * Carries all the service data for one operation as a single Gson-mapped object. Callers fill it
 * with setters and serialize it with toJSON, and the receiving side rebuilds it with fromJSON. The
 * MultiSignDataContext array, the AdditionalCertInfoContext array and the
 * AdditionalIssueInfoContext become nested JSON under the field names. Some fields have only
 * setters and some only getters, so within this class they only travel out or only come in.
 */
package com.dalleria.common.context.data;

import com.google.gson.Gson;

/** Service information the SDK hands to the ASM for one FIDO operation (JSON under "additionalinfo"). */
public class AdditionalInfoContext {
    private String customChallenge;
    private String transaction;
    /**
     * Kept apart from transaction: both may be set, and each serializes under its own key.
     */
    private String[] transactionList;
    private MultiSignDataContext[] multiSignData;
    private String serviceAppId;
    private String serviceEventId;
    private String deviceId;
    private String trId;
    private String job;
    private String packageNm;
    private String serviceURL;
    /**
     * The JSON key is certInfoContext, the field name, because no rename annotation is used.
     */
    private AdditionalCertInfoContext[] certInfoContext;
    private AdditionalIssueInfoContext issueInfoContext;
    private String jobType;
    private String serviceUserId;
    private String avlblTime;
    /**
     * Serialized as a JSON array of strings. getOnScreen returns null when the JSON had no such
     * key.
     */
    private String[] onScreen;
    private String siteId;
    private String svcId;
    private String userId;

    /**
     * Returns null for null or empty text and throws JsonSyntaxException on malformed JSON. Keys
     * absent from the text leave their fields null.
     */
    public static AdditionalInfoContext fromJSON(String json) {
        return new Gson().fromJson(json, AdditionalInfoContext.class);
    }

    /**
     * Null fields are left out, so values that were never set do not appear in the JSON.
     */
    public String toJSON() {
        return new Gson().toJson(this);
    }

    public void setCustomChallenge(String customChallenge) {
        this.customChallenge = customChallenge;
    }

    public String getCustomChallenge() {
        return customChallenge;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    /**
     * The array is stored by reference, so later changes to the caller's array show up in the next
     * toJSON.
     */
    public void setTransactionList(String[] transactionList) {
        this.transactionList = transactionList;
    }

    /**
     * Stored by reference like transactionList. Each element is serialized through its own fields.
     */
    public void setMultiSignData(MultiSignDataContext[] multiSignData) {
        this.multiSignData = multiSignData;
    }

    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public void setServiceEventId(String serviceEventId) {
        this.serviceEventId = serviceEventId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getTrId() {
        return trId;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    /**
     * Stored by reference. An empty array serializes as [], while null leaves the key out.
     */
    public void setCertInfoContext(AdditionalCertInfoContext[] certInfoContext) {
        this.certInfoContext = certInfoContext;
    }

    public AdditionalCertInfoContext[] getCertInfoContext() {
        return certInfoContext;
    }

    public void setIssueInfoContext(AdditionalIssueInfoContext issueInfoContext) {
        this.issueInfoContext = issueInfoContext;
    }

    public AdditionalIssueInfoContext getIssueInfoContext() {
        return issueInfoContext;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobType() {
        return jobType;
    }

    public void setServiceUserId(String serviceUserId) {
        this.serviceUserId = serviceUserId;
    }

    public void setAvlblTime(String avlblTime) {
        this.avlblTime = avlblTime;
    }

    public void setOnScreen(String[] onScreen) {
        this.onScreen = onScreen;
    }

    public String[] getOnScreen() {
        return onScreen;
    }

    /**
     * Returns siteId. There is no setter, so the value only comes from fromJSON.
     */
    public String getSitdId() {
        return siteId;
    }

    /**
     * There is no setter, so the value only comes from fromJSON.
     */
    public String getSvcId() {
        return svcId;
    }

    /**
     * There is no setter, so the value only comes from fromJSON.
     */
    public String getUserId() {
        return userId;
    }
}
