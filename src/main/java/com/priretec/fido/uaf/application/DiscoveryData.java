/*
 * A Gson-mapped holder for discovery data: the client vendor, the client version, the supported
 * UAF versions and the available authenticators. toJSON serializes through the shared GJson.gson
 * instance. fromJSON parses into a temporary object and copies its four fields into this instance,
 * which overwrites the instance in place. A static character-XOR helper sits alongside.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.protocol.Version;
import com.google.gson.JsonSyntaxException;

public class DiscoveryData {
    private Authenticator[] availableAuthenticators;
    private String clientVendor;
    private Version clientVersion;
    private Version[] supportedUAFVersions;

    public Version[] getSupportedUAFVersions() {
        return this.supportedUAFVersions;
    }

    public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
        this.supportedUAFVersions = supportedUAFVersions;
    }

    public String getClientVendor() {
        return this.clientVendor;
    }

    public void setClientVendor(String clientVendor) {
        this.clientVendor = clientVendor;
    }

    public Version getClientVersion() {
        return this.clientVersion;
    }

    public void setClientVersion(Version clientVersion) {
        this.clientVersion = clientVersion;
    }

    public Authenticator[] getAvailableAuthenticators() {
        return this.availableAuthenticators;
    }

    public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
        this.availableAuthenticators = availableAuthenticators;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    public void fromJSON(String json) throws JsonSyntaxException {
        DiscoveryData discoveryData = GJson.gson.fromJson(json, getClass());
        this.supportedUAFVersions = discoveryData.getSupportedUAFVersions();
        this.clientVendor = discoveryData.getClientVendor();
        this.clientVersion = discoveryData.getClientVersion();
        this.availableAuthenticators = discoveryData.getAvailableAuthenticators();
    }

    /**
     * Walks backward from the last character in steps of two. The character at index is XORed with
     * 'G' and the one before it with 'X', so the key depends on the distance from the end. For
     * length 4, indices 3,2,1,0 get G,X,G,X; for length 3, indices 2,1,0 get G,X,G. Empty input
     * returns an empty string, and null throws.
     */
    public static String xorDecode(String str) {
        int length = str.length();
        char[] chars = new char[length];
        for (int index = length - 1; index >= 0; index -= 2) {
            int prev = index - 1;
            chars[index] = (char) (str.charAt(index) ^ 'G');
            // With an odd length the first character is reached by the 'G' step, and prev is -1,
            // so the loop stops here.
            if (prev < 0) {
                break;
            }
            chars[prev] = (char) (str.charAt(prev) ^ 'X');
        }
        return new String(chars);
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String h(String s) {
        return s;
    }
}
