/*
 * Holds one request as a Gson-mapped JSON object, reading and writing its fields by their names.
 * parse turns incoming text into an instance, toJson and toPrettyJson write compact or indented
 * JSON, and toString builds a one-line summary from the same fields.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.uaf.protocol.Version;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.storage.RegisterInfoReader;
import com.dalleria.oms.auth.command.UserNameKeyHandle;

import java.util.Arrays;

public class ASMRequest {
    private Version asmVersion;
    private Short authenticatorIndex; // user's selected authenticator's Index
    private Extension[] exts;
    private String requestType;

    /**
     * Gson throws JsonSyntaxException on malformed text; it is replaced by a plain Exception
     * without the original as cause, and null input yields null instead of an object.
     */
    public static ASMRequest parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        ASMRequest asmRequest;
        try {
            asmRequest = gson.fromJson(json, ASMRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(RegisterInfoReader.xorDecode(""));
        }

        return asmRequest;
    }

    /**
     * Gson uses this no-argument constructor when parsing, so a request whose JSON has no
     * asmVersion still carries version 1.0, while one that has it overwrites this default.
     */
    public ASMRequest() {
        Version version = new Version();
        version.setMajor((short) 1);
        version.setMinor((short) 0);
        this.asmVersion = version;
    }

    public Version getAsmVersion() {
        return asmVersion;
    }

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public Extension[] getExts() {
        return exts;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setAuthenticatorIndex(Short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Gson skips null fields by default, so an unset authenticatorIndex, exts or requestType is
     * left out of the output.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Null fields appear as the text null, including a null exts array passed through
        // Arrays.toString.
        return UserNameKeyHandle.unscramble("")
                + requestType + RegisterInfoReader.xorDecode("")
                + asmVersion + UserNameKeyHandle.unscramble("")
                + authenticatorIndex + RegisterInfoReader.xorDecode("")
                + Arrays.toString(exts) + UserNameKeyHandle.unscramble("");
    }
}
