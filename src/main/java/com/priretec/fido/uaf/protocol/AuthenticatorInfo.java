/*
 * Record of one authenticator. getAaid, getId and getIdentifier all return the same aaid, and
 * getAuthenticatorIndex and getAuthenticatorId return the same index.
 */
package com.priretec.fido.uaf.protocol;

// One authenticator as an ASM's GetInfo response describes it (the client's view).
public class AuthenticatorInfo {

    private Short authenticatorIndex;
    private String aaid;
    private Short[] attestationTypes;
    private String description;
    private String[] keyIDs;
    private String registrationData;

    public String getAaid() {
        return aaid;
    }

    public String getId() {
        return aaid;
    }

    public String getIdentifier() {
        return aaid;
    }

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    /**
     * Unboxes authenticatorIndex, so it throws NullPointerException when the index was never set.
     */
    public short getAuthenticatorId() {
        return authenticatorIndex;
    }

    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    public String getDescription() {
        return description;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }

    public void setRegistrationData(String registrationData) {
        this.registrationData = registrationData;
    }
}
