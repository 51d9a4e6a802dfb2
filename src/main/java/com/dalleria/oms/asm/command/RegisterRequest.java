/*
 * Parses a Register request from JSON, filling ASMRequest's fields and args from the "args" key.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/** ASM Register request: ASMRequest with RegisterIn args. */
public class RegisterRequest extends ASMRequest {
    private RegisterIn args;

    /**
     * Gson syntax errors are rethrown as a plain Exception that keeps only the message; null input
     * returns null.
     */
    public static RegisterRequest d(String json) throws Exception {
        try {
            return new GsonBuilder().create().fromJson(json, RegisterRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }
    }

    public RegisterIn getArgs() {
        return args;
    }
}
