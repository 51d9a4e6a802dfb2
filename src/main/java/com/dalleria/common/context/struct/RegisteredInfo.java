/*
 * Exposes a login id and its DeviceInfo array. No setters are declared, so the values can only be
 * set through reflection.
 */
package com.dalleria.common.context.struct;

/** A registered login and its devices. */
public class RegisteredInfo {
    private String loginId;
    private DeviceInfo[] deviceList;

    public String getLoginId() {
        return loginId;
    }

    public DeviceInfo[] getDeviceList() {
        return deviceList;
    }
}
