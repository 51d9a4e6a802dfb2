/*
 * Request body for checking a token's status; it is built with setters and serialized whole by
 * toJSON using JsonMapper's Gson.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** Token status request (checkTokenStatus). */
public class RequestTokenStatusContext implements SdkContext {
    private String siteId;
    private String svcId;
    private String loginId;
    /**
     * The save and delete requests send deviceMac, but this one sends deviceId, so callers must
     * fill the field this class actually has.
     */
    private String deviceId;
    private String tokenSN;
    private String sdkVersion;
    private String osKind;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    /**
     * Fields never set stay null, so the output reflects only what the caller filled.
     */
    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }
}
