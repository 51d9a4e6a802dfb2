/*
 * Pairs an application identifier with its key identifiers as a Gson-mapped JSON object, offering
 * parse, two JSON output forms and a toString summary. It also holds static string helpers used by
 * other classes for message text. decryptString reverses a character-wise XOR applied from the end
 * of the string.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.core.crypto.SignatureVerifier;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.MessageEncoder;

import java.util.Arrays;

public class AppRegistration {
    private String appID;
    private String[] keyIDs;

    public static AppRegistration parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        AppRegistration appRegistration;
        try {
            appRegistration = gson.fromJson(json, AppRegistration.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(SignatureVerifier.decodeString(""));
        }

        return appRegistration;
    }

    /**
     * Lets callers build an empty instance and fill it through setters; Gson also uses it when
     * parsing.
     */
    public AppRegistration() {
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * this object.
     */
    public AppRegistration(String appID, String[] keyIDs) {
        this.appID = appID;
        this.keyIDs = keyIDs;
    }

    public String getAppID() {
        return appID;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setKeyIDs(String[] keyIDs) {
        this.keyIDs = keyIDs;
    }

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
        return MessageEncoder.decodeText("")
                + appID + SignatureVerifier.decodeString("")
                + Arrays.toString(keyIDs) + MessageEncoder.decodeText("");
    }

    // XORs characters from the end, alternating keys 0x4b and 0x18
    public static String decryptString(String value){
        char[] chars = new char[value.length()];
        // Walks backward two characters per pass: the last character always takes 75 and the one
        // before it 24. For a length-3 input, index 2 uses 75 and index 1 uses 24, then index 0
        // uses 75 and the check on index -1 returns. Odd lengths therefore give the first
        // character 75 and even lengths 24, and an empty input returns at once.
        int index = value.length() - 1;
        do {
            // Both bounds checks are needed because a pass can run off the front at either its
            // first or its second character.
            if (index < 0) {
                return new String(chars);
            }
            chars[index] = (char)(value.charAt(index) ^ 75);
            if (index - 1 < 0) {
                return new String(chars);
            }
            chars[index - 1] = (char)(value.charAt(index - 1) ^ 24);
            index -= 2;
        } while (true);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeText(String s) {
        return s;
    }
}
