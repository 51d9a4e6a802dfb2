/*
 * Parses the reply to a failure report with org.json, copying resultCode, resultMsg and resultData
 * only when each key is present. resultData holds JSON object text, and getResultDataByName reads
 * one named value out of it. Malformed input makes fromJSON throw JSONException to the caller.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.priretec.fido.uaf.metadata.rgbPalletteEntry;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.structs.LogTexts;

import org.json.JSONException;
import org.json.JSONObject;

public class FailAuthResContext
        implements SdkContext {
    /**
     * The log tag comes from the class's simple name.
     */
    private static final String CLASS_NAME = FailAuthResContext.class.getSimpleName();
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
     * Returns null when resultData is null, is not JSON object text, or lacks the key, logging the
     * error. The string is parsed again on every call.
     */
    public String getResultDataByName(String name)
    {
        OnePassLogger.d(CLASS_NAME, rgbPalletteEntry.decodeString(""), LogTexts.getText(""));

        String JSONValue = null;
        try
        {
            JSONObject jsonObject = new JSONObject(this.resultData);
            JSONValue = jsonObject.getString(name);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, rgbPalletteEntry.decodeString(""), LogTexts.getText("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, rgbPalletteEntry.decodeString(""), LogTexts.getText("") + name);
        }

        OnePassLogger.d(CLASS_NAME, rgbPalletteEntry.decodeString(""), LogTexts.getText(""));
        return JSONValue;
    }

    public String getResultData()
    {
        return this.resultData;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg)
    {
        this.resultMsg = resultMsg;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }


    /**
     * Absent keys leave fields null. For example, {"resultCode":"X1"} gives code "X1" with a null
     * message and null data.
     */
    public static FailAuthResContext fromJSON(String data)
            throws JSONException
    {
        FailAuthResContext result = new FailAuthResContext();
        JSONObject jObject = new JSONObject(data);
        if (jObject.has("resultCode")) {
            result.setResultCode(jObject.getString("resultCode"));
        }
        if (jObject.has("resultMsg")) {
            result.setResultMsg(jObject.getString("resultMsg"));
        }
        if (jObject.has("resultData")) {
            result.setResultData(jObject.getString("resultData"));
        }
        return result;
    }
}
