/*
 * Builds the JSON request sent to an ASM. Callers fill the fields through the setters and then
 * call toJSON, where Gson writes each private field under its own name and leaves out fields that
 * are still null.
 */
package com.priretec.fido.client.asm.protocol;

import com.google.gson.Gson;
import com.priretec.fido.uaf.protocol.Version;

// Request of the client to an ASM: {requestType, asmVersion, authenticatorIndex, args}
public class ASMRequest {

    private String requestType;
    private Version asmVersion;
    private Short authenticatorIndex;
    private Object args;

    public ASMRequest(String type) {
    }

    /**
     * Stores the enum's name, so Request.Register becomes "Register". A null argument throws
     * NullPointerException.
     */
    public void setRequestType(Request requestType) {
        this.requestType = requestType.name();
    }

    public void setAsmVersion(Version asmVersion) {
        this.asmVersion = asmVersion;
    }

    public void setAuthenticatorIndex(Short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }
}
