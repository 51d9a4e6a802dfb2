/*
 * Wraps an array of AuthenticatorInfo entries as a Gson-mapped JSON object. It offers parse, JSON
 * output and a toString that joins each entry's own summary.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.util.Base64Helper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.StringCodec;

import java.util.Arrays;

public class GetInfoOut {
    /**
     * The capital A becomes the JSON key, since Gson keeps field names as written; renaming this
     * field changes the JSON format.
     */
    private AuthenticatorInfo[] Authenticators;

    public static GetInfoOut parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        GetInfoOut getInfoOut;
        try {
            getInfoOut = gson.fromJson(json, GetInfoOut.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(StringCodec.decodeString(""));
        }

        return getInfoOut;
    }

    public AuthenticatorInfo[] getAuthenticators() {
        return Authenticators;
    }

    public void setAuthenticators(AuthenticatorInfo[] authenticators) {
        Authenticators = authenticators;
    }

    /**
     * A null array is left out, so the output is then an empty JSON object.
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
        return StringCodec.decodeString("")
                + Arrays.toString(Authenticators) + Base64Helper.unscrambleString("");
    }
}
