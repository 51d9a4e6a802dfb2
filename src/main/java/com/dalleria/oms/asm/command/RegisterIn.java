/*
 * Holds the Register arguments as Gson fills them from the JSON keys appID, username,
 * finalChallenge and attestationType; missing strings stay null and a missing attestationType
 * reads as 0.
 */
package com.dalleria.oms.asm.command;

/** args of an ASM Register request. */
public class RegisterIn {
    private String appID;
    private String username;
    private String finalChallenge;
    private short attestationType;

    public String getAppId() {
        return appID;
    }

    public String getUserName() {
        return username;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }

    public short getAttestationType() {
        return attestationType;
    }
}
