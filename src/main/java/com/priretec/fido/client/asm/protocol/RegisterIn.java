/*
 * Its field names become JSON keys when Gson serializes it, for example as ASMRequest args. Fields
 * never set stay null and are left out of that JSON.
 */
package com.priretec.fido.client.asm.protocol;

public class RegisterIn {

    private String appID;
    private String username;
    private String finalChallenge;
    private Short attestationType;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setAttestationType(Short attestationType) {
        this.attestationType = attestationType;
    }
}
