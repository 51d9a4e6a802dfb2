/*
 * Models one job of the server's job list with plain getters and setters. The exception is the
 * append-job list and multi-sign data, which arrive as JSON and are turned into typed arrays by
 * JsonMapper's Gson. Getters return the held arrays themselves, so a caller's changes to them show
 * through in this object.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;
import com.dalleria.wellavik.onepass.sdk.context.MultiSignDataContext;

import org.json.JSONArray;

/** One job of the server's job list (see JobListManager.loadJobs). */
public class InfoJob {
    private String mainJob;
    private String job;
    private String fidoClientType;
    private String issueType;
    private String transaction;
    private String[] transactionList;
    private String transType;
    private byte[] signReqDt;
    private AppendJob[] appendJobList;
    private MultiSignDataContext[] multiSignData;

    public String getMainJob() {
        return mainJob;
    }

    public void setMainJob(String mainJob) {
        this.mainJob = mainJob;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getFidoClientType() {
        return fidoClientType;
    }

    public void setFidoClientType(String fidoClientType) {
        this.fidoClientType = fidoClientType;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String[] getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(String[] transactionList) {
        this.transactionList = transactionList;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public byte[] getSignReqDt() {
        return signReqDt;
    }

    public void setSignReqDt(byte[] signReqDt) {
        this.signReqDt = signReqDt;
    }

    public AppendJob[] getAppendJobList() {
        return appendJobList;
    }

    /**
     * Writes the org.json array back to text and lets Gson map it to AppendJob[]. Null gives null
     * and an empty array gives a zero-length array. Content that does not fit AppendJob's field
     * types raises Gson's JsonSyntaxException.
     */
    public void setAppendJobList(JSONArray list) {
        appendJobList = list == null ? null : JsonMapper.gson.fromJson(list.toString(), AppendJob[].class);
    }

    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    /**
     * Expects a JSON array string: a two-element array yields a MultiSignDataContext array of
     * length 2, and a null string leaves the field null.
     */
    public void setMultiSignDataFromJSON(String json) {
        multiSignData = json == null ? null : JsonMapper.gson.fromJson(json, MultiSignDataContext[].class);
    }
}
