/*
 * Represents one extension entry as a Gson-mapped JSON object: an identifier, a data string and a
 * fail-if-unknown flag. It offers parse, JSON output and a toString summary.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.util.Base64Helper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.storage2.ImageInfo;

public class Extension {
    private String id;
    private String data;
    /**
     * Gson uses field names as keys, so the JSON key is fail_if_unknown while the accessors are
     * isFailIfUnknown and setFailIfUnknown. As a primitive, it defaults to false when absent and
     * is always written out.
     */
    private boolean fail_if_unknown;

    /**
     * A syntax error surfaces as a plain Exception without the Gson cause attached; null input
     * yields null.
     */
    public static Extension parse(String json) throws Exception {
        Gson gson = new GsonBuilder().create();

        Extension extension;
        try {
            extension = gson.fromJson(json, Extension.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(ImageInfo.decodeText(""));
        }

        return extension;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public boolean isFailIfUnknown() {
        return fail_if_unknown;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFailIfUnknown(boolean fail_if_unknown) {
        this.fail_if_unknown = fail_if_unknown;
    }

    public void setId(String id) {
        this.id = id;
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
        return ImageInfo.decodeText("")
                + id + Base64Helper.unscrambleString("")
                + data + ImageInfo.decodeText("")
                + fail_if_unknown + Base64Helper.unscrambleString("");
    }

}
