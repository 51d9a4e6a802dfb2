/*
 * Maps an identity confirmation request with Gson. command is fixed to identityConfirmation, and
 * the login id, device id, uid and signing request date are supplied by setters. The request is
 * sent out as a JSON string or tree, and fromJSON reads one back.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

public class IdentityConfirmationContext
        implements SdkContext {
    private String command = "identityConfirmation";
    private String loginId;
    private String deviceMac;
    private String uid;
    private String signReqDt;

    public String getCommand() {
        return this.command;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }


    public String getLoginId() {
        return this.loginId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }


    public String getDeviceMac() {
        return this.deviceMac;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getUid() {
        return this.uid;
    }


    public String getSignReqDt() {
        return this.signReqDt;
    }

    public void setSignReqDt(String signReqDt) {
        this.signReqDt = signReqDt;
    }


    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }


    /**
     * Rewraps JsonSyntaxException as a plain Exception carrying only the message, so the original
     * type and cause are dropped. Gson returns null for null or empty input instead of throwing.
     */
    public static IdentityConfirmationContext fromJSON(String json)
            throws Exception {
        IdentityConfirmationContext context = null;
        try {
            context = JsonMapper.gson.fromJson(json, IdentityConfirmationContext.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }

        return context;
    }

    /**
     * Returns the Gson tree as Object so it can be nested in another request.
     */
    public Object getObject() {
        return JsonMapper.gson.toJsonTree(this);
    }
}
