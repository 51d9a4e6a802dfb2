/*
 * Carries a status code and optional extensions as a Gson-mapped JSON object, with parse for input
 * and toJson or toPrettyJson for output; AuthenticateResponse extends it with a payload.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.storage2.KeyRecord2;
import com.dalleria.oms.auth.utility.crypto.MessageEncoder;

import java.util.Arrays;

public class ASMResponse {
    /**
     * A primitive, so it reads 0 when the JSON has no statusCode and is always written out.
     */
    private short statusCode;
    private Extension[] exts;

    /**
     * Malformed JSON surfaces as a plain Exception without the Gson cause attached; null input
     * gives null.
     */
    public static ASMResponse parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        ASMResponse asmResponse;
        try {
            asmResponse = gson.fromJson(json, ASMResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(KeyRecord2.unscramble(""));
        }

        return asmResponse;
    }

    public Extension[] getExts() {
        return exts;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public void setStatusCode(short statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * exts is omitted while it is null, but statusCode is always present.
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
        return MessageEncoder.decodeText("")
                + statusCode + KeyRecord2.unscramble("")
                + Arrays.toString(exts) + MessageEncoder.decodeText("");
    }
}
