/*
 * Request body for saving a token: transaction id, site, service, login, verification type, and
 * device and app details. Each is set one by one and serialized by toJSON through JsonMapper's
 * Gson, and the token select request extends this class unchanged.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** Token save request (requestTokenUpdate). */
public class RequestTokenSaveContext implements SdkContext {
    private String svcTrId;
    private String siteId;
    private String svcId;
    private String loginId;
    private String verifyType;
    private String deviceMac;
    /**
     * Plural packageNms here, unlike packageNm in the delete and job-list requests; Gson takes its
     * key from this field, so renaming it alters the request.
     */
    private String packageNms;
    private String sdkVersion;
    private String osKind;

    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setPackageNms(String packageNms) {
        this.packageNms = packageNms;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }
}
