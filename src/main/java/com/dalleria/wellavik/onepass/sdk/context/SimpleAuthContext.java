/*
 * Builds the simpleCert command from the caller's transaction id and the package name taken from
 * the Android Context; toJSON returns text and getObject returns a JsonElement tree.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import android.content.Context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** The simple authentication request / "simpleCert" command: the transaction id and the app's package. */
public class SimpleAuthContext implements SdkContext {
    private String command = "simpleCert";
    private String trId;
    private String packageNm;

    public SimpleAuthContext(Context context) {
        // A null Context leaves packageNm null instead of throwing.
        this.packageNm = context == null ? null : context.getPackageName();
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    public Object getObject() {
        return JsonMapper.gson.toJsonTree(this);
    }
}
