/*
 * Builds a device registration request whose command is fixed to deviceInfoReg and whose OS kind
 * defaults to "1", then serialises it with Gson as a JSON string or tree. init fills the device
 * identifier, service key and SDK version from DataManager. The remaining fields come from
 * setters, and deviceImei and deviceImsi have no setter, so they stay null.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import android.content.Context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;

public class DeviceInfoUpdateContext
        implements SdkContext {
    private String sdkVersion;
    /**
     * Has no setter, so every request built here carries this command value.
     */
    private String command = "deviceInfoReg";
    private String osKind = "1";
    private String deviceImei;
    private String deviceImsi;
    private String deviceMac;
    private String teleType;
    private String siteId;
    private String hpNum;
    private String pushId;
    private String packageNm;

    public void setTeleType(String teleType) {
        this.teleType = teleType;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public void setHpNum(String hpNum) {
        this.hpNum = hpNum;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String getCommand() {
        return this.command;
    }

    public String getOsKind() {
        return this.osKind;
    }

    public String getDeviceMac() {
        return this.deviceMac;
    }

    public String getHpNum() {
        return this.hpNum;
    }

    public String getDeviceImei() {
        return this.deviceImei;
    }

    public String getDeviceImsi() {
        return this.deviceImsi;
    }

    public String getPushId() {
        return this.pushId;
    }

    public String getTeleType() {
        return this.teleType;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getPackageNm() {
        return this.packageNm;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * Must run before toJSON for deviceMac, packageNm and sdkVersion to be set. It clears pushId,
     * so setPushId only takes effect when called after init. deviceMac receives whatever
     * DataManager.getDeviceId returns for the given context.
     */
    public void init(Context context) {
        PhoneInfo phoneInfo = new PhoneInfo(context);
        DataManager.isCollectingPersonalInfo();
        this.deviceMac = DataManager.getDeviceId(context);
        this.pushId = null;
        this.packageNm = DataManager.getServiceKey();
        this.sdkVersion = "1.0.35.6";
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    /**
     * Returns a Gson JsonElement typed as Object, for embedding this request inside a larger JSON
     * structure.
     */
    public Object getObject() {
        return JsonMapper.gson.toJsonTree(this);
    }
}
