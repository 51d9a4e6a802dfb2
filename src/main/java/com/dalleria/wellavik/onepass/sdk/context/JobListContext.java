/*
 * Builds the job-list request body: callers fill the transaction id, device and app details
 * through setters, and toJSON then serializes the whole object with JsonMapper's Gson.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** Request body of the job list command (bizReqCheck). */
public class JobListContext implements SdkContext {
    private String trId;
    private String deviceMac;
    /**
     * Held as a String, not a boolean, so whatever text the caller passes is what goes into the
     * JSON.
     */
    private String isSpass;
    private String osKind;
    private String sdkVersion;
    private String packageNm;

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setIsSpass(String isSpass) {
        this.isSpass = isSpass;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }
}
