/*
 * Collects arbitrary objects into a JSON array, each turned into a Gson tree when added, and
 * serialises the holder as JSON or as Base64URL-encoded JSON.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

public class CustomCmdsContext
        implements SdkContext {
    private JsonArray customCmds = null;

    public CustomCmdsContext() {
        this.customCmds = new JsonArray();
    }

    public void setCustomCmds(JsonArray customCmds) {
        this.customCmds = customCmds;
    }

    public JsonArray getCustomCmds() {
        return this.customCmds;
    }

    /**
     * Null commands are ignored and others are appended in call order; if setCustomCmds was given
     * null, adding throws NullPointerException.
     */
    public void addCommand(Object command) {
        if (command == null) {
            return;
        }

        this.customCmds.add(JsonMapper.gson.toJsonTree(command));
    }


    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }


    public String toJSONB64() {
        // The JSON text is turned into bytes with the platform default charset before encoding.
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }
}
