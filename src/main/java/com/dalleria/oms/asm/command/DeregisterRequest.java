/*
 * Reads a Deregister request from JSON with Gson, filling the inherited ASMRequest fields and args
 * from the "args" key.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/** ASM Deregister request: ASMRequest with DeregisterIn args. */
public class DeregisterRequest extends ASMRequest {
    private DeregisterIn args;

    /**
     * A syntax error becomes a plain Exception holding only the message. Null input gives null,
     * and a missing "args" key leaves getDeregisterIn null.
     */
    public static DeregisterRequest parse(String json) throws Exception {
        try {
            return new GsonBuilder().create().fromJson(json, DeregisterRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }
    }

    public DeregisterIn getDeregisterIn() {
        return args;
    }
}
