/*
 * Holds the application identifier and a single key identifier for a deregister call as a
 * Gson-mapped JSON object, with parse for input, compact and indented JSON output, and a toString
 * summary.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.StringCodec;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

public class DeregisterIn {

    private String appID;
    private String keyID;

    /**
     * Malformed JSON becomes a plain Exception carrying no cause; null input gives null.
     */
    public static DeregisterIn parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        DeregisterIn deregisterIn;
        try {
            deregisterIn = gson.fromJson(json, DeregisterIn.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(StringCodec.decodeString(""));
        }

        return deregisterIn;
    }

    public String getAppID() {
        return appID;
    }

    public String getKeyID() {
        return keyID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    /**
     * A null appID or keyID is left out of the output.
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
        return RandomKeyGenerator.unscramble("")
                + appID + StringCodec.decodeString("")
                + keyID + RandomKeyGenerator.unscramble("");
    }
}
