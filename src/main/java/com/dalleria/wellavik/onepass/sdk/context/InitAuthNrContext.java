/*
 * Builds a request with Gson whose command starts as requestServiceInitAuthnr and whose bizReqType
 * is "app", and serialises it with toJSON. The caller fills the service, site, login, device and
 * app ids, the nested OwnerInfoContext and verifyType before serialising.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

public class InitAuthNrContext implements SdkContext {
    /**
     * Equals the command field's initial value, but the two are separate literals, so a change to
     * one must be copied to the other.
     */
    public static final String COMMAND_INITAUTHNR = "requestServiceInitAuthnr";
    private String command = "requestServiceInitAuthnr";
    /**
     * Has no setter, so every request built here carries "app".
     */
    private String bizReqType = "app";
    private String svcTrId;
    private String siteId;
    private String svcId;
    private String loginId;
    private String deviceId;
    private String appId;

    /**
     * Gson serialises this as a nested object built from OwnerInfoContext's own fields, and how a
     * null value appears follows JsonMapper's settings.
     */
    private OwnerInfoContext ownerInfo;
    private String verifyType;

    public String getCommand() {
        return this.command;
    }

    public String getBizReqType() {
        return this.bizReqType;
    }

    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }


    public String getSvcTrId() {
        return this.svcTrId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }


    public String getSiteId() {
        return this.siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }


    public String getSvcId() {
        return this.svcId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }


    public String getLoginId() {
        return this.loginId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public String getDeviceId() {
        return this.deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }


    public String getAppId() {
        return this.appId;
    }

    public OwnerInfoContext getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(OwnerInfoContext ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public String getVerifyType() {
        return this.verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }


    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }
}
