/*
 * Bundles a command name, signed data and a certificate as strings. Gson serialises them as JSON
 * text, as Base64URL-encoded JSON, or as a tree for embedding into another request.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

public class ExtensionContext implements SdkContext {
    private String command;
    private String signedData;
    private String certificate;

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return this.command;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String getSignedData() {
        return this.signedData;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getCertificate() {
        return this.certificate;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    /**
     * Encodes the toJSON text after converting it to bytes with the platform default charset.
     */
    public String toJSONB64() {
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }


    public Object getObject()
    {
        return  JsonMapper.gson.toJsonTree(this);
    }
}
