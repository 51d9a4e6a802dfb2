/*
 * Builds a report of a failed local authentication and serialises it with Gson. command keeps its
 * initial value because it has no setter; the other fields are set by the caller before toJSON.
 * resultCode is an int, so it is 0 when never set, while unset strings stay null.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

public class FailAuthContext implements SdkContext {
    /**
     * A final instance field rather than a static one; Gson's default exclusions skip only static
     * and transient fields, so unless JsonMapper is set up otherwise it is written beside command.
     */
    private final String COMMAND_FAILAUTH = "reportLocalAuthFail";
    private String command = "reportLocalAuthFail";
    private String trId;
    private String job;
    private String deviceMac;
    private String packageNm;
    private String aaid;
    private String reflectFlag;
    private String resultMsg;
    /**
     * Kept as an int here, while the reply classes read resultCode as a string.
     */
    private int resultCode;


    public String getCommand() {
        return this.command;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }


    public String getTrId() {
        return this.trId;
    }

    public void setJob(String job) {
        this.job = job;
    }


    public String getJob() {
        return this.job;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }


    public String getDeviceMac() {
        return this.deviceMac;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }


    public String getPackageNm() {
        return this.packageNm;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }


    public String getAaid() {
        return this.aaid;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }


    public String getResultMsg() {
        return this.resultMsg;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }


    public int getResultCode() {
        return this.resultCode;
    }


    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    public String getReflectFlag() {
        return this.reflectFlag;
    }

    public void setReflectFlag(String reflectFlag) {
        this.reflectFlag = reflectFlag;
    }
}
