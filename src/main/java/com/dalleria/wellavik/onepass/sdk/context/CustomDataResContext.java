/*
 * Parses a server reply of result code, message and a result data string whose content is itself
 * JSON object text. fromJSON uses org.json rather than Gson and copies each of the three keys only
 * when present. getResultDataByName parses resultData again on every call to pull out one named
 * value. Both methods log their progress through OnePassLogger.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.Pkcs7Signer;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorGroup;

import org.json.JSONObject;

public class CustomDataResContext implements SdkContext {
    private static final String CLASS_NAME = "CustomDataResContext";
    private String resultCode;
    private String resultMsg;
    private String resultData;

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMsg() {
        return this.resultMsg;
    }

    /**
     * Returns the value for name, or null when resultData is null, is not JSON object text, or
     * lacks the key; failures are logged, not thrown.
     */
    public String getResultDataByName(String name) {
        String value = null;
        OnePassLogger.i(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString("") + name);
        try {
            // A new JSONObject is built on every call, so repeated lookups reparse the whole
            // string.
            JSONObject jsonObject = new JSONObject(this.resultData);
            value = jsonObject.getString(name);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString("") + name);
        }

        OnePassLogger.d(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString(""));
        return value;
    }


    public String getResultData() {
        return this.resultData;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }


    /**
     * Malformed input raises org.json's JSONException, which the JsonSyntaxException handler does
     * not catch, so it reaches the caller unchanged. Keys that are absent leave their fields null.
     */
    public static CustomDataResContext fromJSON(String json)
            throws Exception {
        OnePassLogger.d(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString(""));
        OnePassLogger.i(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString("") + json);

        CustomDataResContext context = null;
        try {
            context = new CustomDataResContext();
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("resultCode")) {
                context.setResultCode(jsonObject.getString("resultCode"));
            }

            if (jsonObject.has("resultMsg")) {
                context.setResultMsg(jsonObject.getString("resultMsg"));
            }

            // resultData is read with getString, so the reply carries it as a string holding JSON.
            // For example, "resultData":"{\"k\":\"v\"}" later yields v from
            // getResultDataByName("k").
            if (jsonObject.has("resultData")) {
                context.setResultData(jsonObject.getString("resultData"));
            }
        } catch (JsonSyntaxException e) {
            OnePassLogger.e(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString(""));

            throw new Exception(e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, Pkcs7Signer.decodeString(""), AuthenticatorGroup.decodeString(""));
        return context;
    }
}
