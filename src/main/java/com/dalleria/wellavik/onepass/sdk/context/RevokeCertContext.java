/*
 * Fixed command object with no settable fields: toJSON gives its JSON text, while getObject gives
 * a Gson JsonElement for embedding in a larger command list.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** The "revokeCert" command of the custom challenge's command list. */
public class RevokeCertContext implements SdkContext {
    private String command = "revokeCert";

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    public Object getObject() {
        return JsonMapper.gson.toJsonTree(this);
    }
}
