/*
 * Gson fills the protected fields. Two accessors turn text fields into bytes for signing in
 * different ways: one decodes base64, the other takes the characters as they are.
 */
package com.dalleria.common.context.data;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** One entry of {@code multiSignData}: what to sign (tranData) and how (signType, tranType). */
public class MultiSignDataContext {
    protected String signReqId;
    protected String signType;
    protected String tranType;
    protected String tranData;
    protected String signReqDt;

    public String getSignReqId() {
        return signReqId;
    }

    public String getSignType() {
        return signType;
    }

    public String getTranType() {
        return tranType;
    }

    /** tranData is sent base64url. */
    public byte[] getTranDataToByte() {
        // URL_SAFE decoding expects '-' and '_' where standard base64 has '+' and '/'. Malformed
        // input throws IllegalArgumentException.
        return tranData == null ? null : Base64.decode(tranData, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public byte[] getSignReqDtToByte() {
        // Not decoded: getBytes takes the characters in the platform default charset, which is
        // UTF-8 on Android.
        return signReqDt == null ? null : signReqDt.getBytes();
    }

    public JsonObject toJsonObject() {
        // The JSON tree is built from the field names, and null fields are left out.
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
