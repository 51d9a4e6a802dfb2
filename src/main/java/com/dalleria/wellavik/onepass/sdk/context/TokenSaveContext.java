/*
 * Assembles the tokenSave command. The constructor fixes the command name, the key and token
 * fields come through setters, and the result is available as JSON text or as a Gson tree for a
 * command list.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** The "tokenSave" command of the custom challenge's command list. */
public class TokenSaveContext implements SdkContext {
    private String command;
    private String secureChannelVersion;
    private String tokenSN;
    private String devicePuk;
    private String secureToken;
    private String packageNm;

    public TokenSaveContext() {
        // Delegates to the protected constructor so the command name is set in one place;
        // subclasses pass their own name instead.
        this("tokenSave");
    }

    /** The same command under another name (the bio token's). */
    protected TokenSaveContext(String command) {
        this.command = command;
    }

    public void setSecureChannelVersion(String secureChannelVersion) {
        this.secureChannelVersion = secureChannelVersion;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public void setDevicePuk(String devicePuk) {
        this.devicePuk = devicePuk;
    }

    public void setSecureToken(String secureToken) {
        this.secureToken = secureToken;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    public Object getObject() {
        return JsonMapper.gson.toJsonTree(this);
    }
}
