/*
 * Gson fills appRegs by name, and both getters return that same array.
 */
package com.priretec.fido.client.asm.protocol;

public class GetRegistrationOut {

    private AppRegistration[] appRegs;

    public AppRegistration[] getAppRegs() {
        return appRegs;
    }

    public AppRegistration[] getAppRegistrations() {
        return appRegs;
    }
}
