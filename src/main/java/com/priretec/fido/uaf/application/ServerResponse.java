/*
 * A Gson-mapped server reply that holds a status code, a description, a location, post data, a new
 * UAF request, a session key, expired key ids, a custom challenge and optional extra tokens.
 * Unlike its sibling classes, fromJSON lets Gson's exceptions propagate unchanged.
 * addAdditionalToken grows the token array by building a new, larger array on each call.
 */
package com.priretec.fido.uaf.application;

import com.dalleria.wellavik.onepass.sdk.context.CustomChallengeContext;

import java.util.ArrayList;
import java.util.Arrays;

public class ServerResponse {
    CustomChallengeContext customChallenge;
    private String description;
    private String[] expiredKeyIds;
    private String location;
    private String newUAFRequest;
    private String postData;
    private String sessionKey;
    /**
     * Primitive field, so a status code absent from the JSON reads as 0.
     */
    private int statusCode;
    /**
     * Stays null until a token is added or an array is set, so getAdditionalTokens can return
     * null.
     */
    private Token[] additionalTokens = null;

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    /**
     * Any JsonSyntaxException escapes as-is, since it is unchecked; empty input returns null.
     */
    public static ServerResponse fromJSON(String json) {
        return GJson.gson.fromJson(json, ServerResponse.class);
    }

    public Token[] getAdditionalTokens() {
        return this.additionalTokens;
    }

    public void setAdditionalTokens(Token[] additionalTokens) {
        this.additionalTokens = additionalTokens;
    }

    /**
     * Copies the array into a list and appends the element, which costs O(n) per call. With two
     * tokens the list grows to three and a new array of length 3 comes back. The element must fit
     * the array's runtime component type, or toArray throws ArrayStoreException.
     */
    private Object[] appendToArray(Object element, Object[] array) {
        ArrayList arrayList = new ArrayList<>(Arrays.asList(array));
        arrayList.add(element);
        // Keep the runtime component type of the given array so callers can cast the result back
        return arrayList.toArray(Arrays.copyOf(array, arrayList.size()));
    }

    /**
     * The first token creates a one-element array, and later tokens are appended in call order. A
     * null token is stored as it is, and duplicates are not filtered out.
     */
    public void addAdditionalToken(Token token) {
        Token[] tokens = this.additionalTokens;
        if (tokens == null) {
            this.additionalTokens = new Token[1];
            this.additionalTokens[0] = token;
            return;
        }
        this.additionalTokens = (Token[]) appendToArray(token, tokens);
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPostData() {
        return this.postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getNewUAFRequest() {
        return this.newUAFRequest;
    }

    public void setNewUAFRequest(String newUAFRequest) {
        this.newUAFRequest = newUAFRequest;
    }

    public void setCustomChallenge(CustomChallengeContext customChallengeContext) {
        this.customChallenge = customChallengeContext;
    }

    public CustomChallengeContext getCustomChallenge() {
        return this.customChallenge;
    }

    public String[] getExpiredKeyIds() {
        return this.expiredKeyIds;
    }

    public void setExpiredKeyIds(String[] expiredKeyIds) {
        this.expiredKeyIds = expiredKeyIds;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
