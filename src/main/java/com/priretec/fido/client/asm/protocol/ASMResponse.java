/*
 * Parses an ASM's JSON answer. parse, or fromJSON, reads statusCode and hands a JSON-object
 * responseData to toOut, which picks the output class by the keys present. Callers then read the
 * result through the getters and cast responseData to the class they expect.
 */
package com.priretec.fido.client.asm.protocol;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

// Response of an ASM: {statusCode, responseData}. The type of responseData is told by its content.
public class ASMResponse {

    private short statusCode;
    private Object responseData;

    public ASMResponse(String type) {
    }

    public void parse(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        // A missing statusCode is read as 0.
        statusCode = o.has("statusCode") ? o.get("statusCode").getAsShort() : 0;
        JsonElement data = o.get("responseData");
        // responseData stays null when the key is absent or its value is not a JSON object.
        responseData = data != null && data.isJsonObject() ? toOut(data.getAsJsonObject()) : null;
    }

    public void fromJSON(String json) {
        parse(json);
    }

    private static Object toOut(JsonObject data) {
        Gson gson = new Gson();
        // Keys are tested in this order, so an object holding several of them takes the first
        // match.
        if (data.has("Authenticators")) return gson.fromJson(data, GetInfoOut.class);
        if (data.has("appRegs")) return gson.fromJson(data, GetRegistrationOut.class);
        if (data.has("assertion")) {
            // the assertion's first TLV tag (little-endian): 0x3E01 registration, 0x3E02 authentication
            byte[] tlv = Base64.decode(data.get("assertion").getAsString(), Base64.URL_SAFE | Base64.NO_WRAP);
            // Example: an assertion decoding to 01 3E ... gives RegisterOut. Bytes 02 3E ..., or
            // fewer than two bytes, give AuthenticateOut.
            boolean reg = tlv.length > 1 && tlv[0] == 0x01 && tlv[1] == 0x3E;
            return gson.fromJson(data, reg ? RegisterOut.class : AuthenticateOut.class);
        }
        // Any other shape leaves responseData null.
        return null;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public short getErrorCode() {
        return statusCode;
    }

    public Object getResponseData() {
        return responseData;
    }

    public Object getResponse() {
        return responseData;
    }
}
