/*
 * Exposes a device id and its CertInfo array. No setters are declared, so the values can only be
 * set through reflection.
 */
package com.dalleria.common.context.struct;

/** A registered device and its certificates. */
public class DeviceInfo {
    private String deviceId;
    private CertInfo[] certList;

    public String getDeviceId() {
        return deviceId;
    }

    public CertInfo[] getCertList() {
        return certList;
    }
}
