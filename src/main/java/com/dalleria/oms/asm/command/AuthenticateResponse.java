/*
 * Extends the status-and-extensions response with an AuthenticateOut payload, keeping the same
 * Gson-based parse and output methods.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.client.asm.protocol.AuthenticateOut;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.api.dialog.ui.pin.PinUtil;
import com.dalleria.oms.asm.storage.RegisterInfoReader;

public class AuthenticateResponse extends ASMResponse {

    private AuthenticateOut responseData;

    /**
     * This static method hides the parent's parse rather than overriding it, so calling
     * ASMResponse.parse on the same text would give an object without responseData.
     */
    public static AuthenticateResponse parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        AuthenticateResponse authenticateResponse;
        try {
            authenticateResponse = gson.fromJson(json, AuthenticateResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(RegisterInfoReader.xorDecode(""));
        }

        return authenticateResponse;
    }

    public AuthenticateOut getResponseData() {
        return responseData;
    }

    public void setResponseData(AuthenticateOut responseData) {
        this.responseData = responseData;
    }

    /**
     * Gson serializes inherited fields too, so the output carries statusCode and exts alongside
     * responseData.
     */
    @Override
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @Override
    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Embeds the parent's summary, so the status and extensions appear before the payload.
        return PinUtil.decodeString("")
                + super.toString() + RegisterInfoReader.xorDecode("")
                + responseData + PinUtil.decodeString("");
    }

}
