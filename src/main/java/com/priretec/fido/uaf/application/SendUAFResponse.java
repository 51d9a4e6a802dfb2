/*
 * A Gson-mapped message carrying the UAF response JSON text and a context string. Four optional
 * extension objects ride along with it: a custom challenge, SPass, a biometric certificate and
 * private signing info. All of them are written by toJSON through the shared GJson.gson.
 * getFirstResponseValue reaches into the stored response text to pull out one nested string. A
 * character-XOR helper with its own key pair is also exposed.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.rgbPalletteEntry;
import com.priretec.fido.uaf.processor.RegReq;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomChallengeContext;
import com.dalleria.wellavik.onepass.sdk.context.ReportP7SignContext;

public class SendUAFResponse {
    /**
     * Package-private, unlike the private fields, so classes in this package can touch it
     * directly; Gson serializes it either way.
     */
    AdditionalBioCertResponseContext bioCert;
    private String context;
    CustomChallengeContext customChallenge;
    private ReportP7SignContext privSignInfo;
    AdditionalSPassResponseContext spass;
    private String uafResponse;

    public String getContext() {
        return this.context;
    }

    public String getUafResponse() {
        return this.uafResponse;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setUafResponse(String uafResponse) {
        this.uafResponse = uafResponse;
    }

    public void setCustomChallenge(CustomChallengeContext customChallengeContext) {
        this.customChallenge = customChallengeContext;
    }

    public CustomChallengeContext getCustomChallenge() {
        return this.customChallenge;
    }

    public void setSpass(AdditionalSPassResponseContext additionalSPassResponseContext) {
        this.spass = additionalSPassResponseContext;
    }

    public AdditionalSPassResponseContext getSpass() {
        return this.spass;
    }

    public void setBioCert(AdditionalBioCertResponseContext additionalBioCertResponseContext) {
        this.bioCert = additionalBioCertResponseContext;
    }

    public AdditionalBioCertResponseContext getBioCert() {
        return this.bioCert;
    }

    public void setPrivSignInfo(ReportP7SignContext reportP7SignContext) {
        this.privSignInfo = reportP7SignContext;
    }

    public ReportP7SignContext getPrivSignInfo() {
        return this.privSignInfo;
    }

    /**
     * Parses uafResponse as a JSON array, takes element 0 as an object, reads a nested object by
     * key, then returns one member of it as a string. It throws NullPointerException for a null
     * uafResponse or a missing key. An empty array gives IndexOutOfBoundsException, and a value of
     * the wrong JSON type gives IllegalStateException.
     */
    public String getFirstResponseValue() {
        return new JsonParser().parse(this.uafResponse).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject(RegReq.xorDecode("")).get(rgbPalletteEntry.xorDecode("")).getAsString();
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    /**
     * A JsonSyntaxException becomes a plain Exception without its cause.
     */
    public static SendUAFResponse fromJSON(String json) throws Exception {
        try {
            return GJson.gson.fromJson(json, SendUAFResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(rgbPalletteEntry.xorDecode(""));
        }
    }

    @Override // java.lang.Object
    public String toString() {
        // Only uafResponse and context are printed; the four extension objects are left out.
        return RegReq.xorDecode("") + this.uafResponse + rgbPalletteEntry.xorDecode("") + this.context + RegReq.xorDecode("");
    }

    /**
     * Steps backward two characters at a time. The character at index is XORed with 'x' and the
     * one before it with 'Y'. For length 5, indices 4,3,2,1,0 get x,Y,x,Y,x, and an odd-length
     * first character ends the loop because prev becomes -1.
     */
    public static String xorDecode(String str) {
        int length = str.length();
        char[] chars = new char[length];
        for (int index = length - 1; index >= 0; index -= 2) {
            int prev = index - 1;
            chars[index] = (char) (str.charAt(index) ^ 'x');
            if (prev < 0) {
                break;
            }
            chars[prev] = (char) (str.charAt(prev) ^ 'Y');
        }
        return new String(chars);
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decode(String s) {
        return s;
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decodeString(String s) {
        return s;
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decodeText(String s) {
        return s;
    }
}
