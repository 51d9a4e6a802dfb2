/*
 * A Gson-mapped request with three strings: op, previousRequest and context. toJSON uses the
 * shared GJson.gson, while fromJSON builds its own instance.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.processor.RegReq;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.wellavik.onepass.sdk.structs.OpStrings;

public class GetUAFRequest {
    private String context;
    private String op;
    private String previousRequest;

    public String getContext() {
        return this.context;
    }

    public String getOp() {
        return this.op;
    }

    public String getPreviousRequest() {
        return this.previousRequest;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setPreviousRequest(String previousRequest) {
        this.previousRequest = previousRequest;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    /**
     * Pretty printing changes only how Gson writes output, so parsing here behaves like a default
     * Gson. A JsonSyntaxException is rethrown as a plain Exception without its cause.
     */
    public static GetUAFRequest fromJSON(String json) throws Exception {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        try {
            return gsonBuilder.create().fromJson(json, GetUAFRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(RegReq.xorDecode(""));
        }
    }

    @Override // java.lang.Object
    public String toString() {
        // Joins op, previousRequest and context between fixed pieces; a null field prints as
        // "null".
        return OpStrings.xorDecode("") + this.op + RegReq.xorDecode("") + this.previousRequest + OpStrings.xorDecode("") + this.context + RegReq.xorDecode("");
    }
}
