/*
 * Reads an Authenticate request from JSON with Gson, filling the inherited ASMRequest fields and
 * args from the "args" key.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/** ASM Authenticate request: ASMRequest with AuthenticateIn args. */
public class AuthenticateRequest extends ASMRequest {
    private AuthenticateIn args;

    /**
     * A syntax error becomes a plain Exception holding only the message. Null input gives null,
     * and a missing "args" key leaves getArgs null.
     */
    public static AuthenticateRequest parse(String json) throws Exception {
        try {
            return new GsonBuilder().create().fromJson(json, AuthenticateRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }
    }

    public AuthenticateIn getArgs() {
        return args;
    }
}
