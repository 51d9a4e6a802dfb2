/*
 * Parses a GetInfo request from JSON; all its fields come from ASMRequest, so only the common
 * request data is read.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/** ASM GetInfo request (no args). */
public class GetInfoRequest extends ASMRequest {

    /**
     * Syntax errors surface as a plain Exception with the Gson message.
     */
    public static GetInfoRequest parse(String json) throws Exception {
        try {
            return new GsonBuilder().create().fromJson(json, GetInfoRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }
    }
}
