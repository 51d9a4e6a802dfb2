/*
 * One entry of GetRegistrationOut's appRegs array, filled by Gson from the JSON keys that match
 * its field names.
 */
package com.priretec.fido.client.asm.protocol;

public class AppRegistration {

    private String appID;
    private String[] keyIDs;
    private String registrationData;

    public String getAppId() {
        return appID;
    }

    public String getRegistrationData() {
        return registrationData;
    }
}
