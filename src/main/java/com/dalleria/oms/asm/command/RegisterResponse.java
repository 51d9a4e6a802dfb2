/*
 * Combines an ASMResponse status with a RegisterOut payload and can serialize itself with Gson.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.GsonBuilder;
import com.priretec.fido.client.asm.protocol.RegisterOut;

/** ASM Register response: status code and RegisterOut. */
public class RegisterResponse extends ASMResponse {
    private RegisterOut responseData;

    public void setResponseData(RegisterOut responseData) {
        this.responseData = responseData;
    }

    public RegisterOut getResponseData() {
        return responseData;
    }

    /**
     * Gson also writes the inherited ASMResponse fields; with its default settings a null
     * responseData is left out of the JSON.
     */
    public String toJSON() {
        return new GsonBuilder().create().toJson(this);
    }
}
