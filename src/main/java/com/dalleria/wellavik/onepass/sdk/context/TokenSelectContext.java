/*
 * Assembles the tokenSelect command with its channel version, token serial, package name and
 * nonce, and exposes it as JSON text via toJSON or as a Gson tree via getObject.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** The "tokenSelect" command of the custom challenge's command list. */
public class TokenSelectContext implements SdkContext {
    /**
     * There is no setter for command; only the constructors fix it, so the name stays what the
     * instance was built with.
     */
    private String command;
    private String secureChannelVersion;
    private String tokenSN;
    private String packageNm;
    private String nonce;

    public TokenSelectContext() {
        this("tokenSelect");
    }

    /** The same command under another name (the bio token's). */
    protected TokenSelectContext(String command) {
        this.command = command;
    }

    public void setSecureChannelVersion(String secureChannelVersion) {
        this.secureChannelVersion = secureChannelVersion;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    public Object getObject() {
        // Builds a fresh tree on each call.
        return JsonMapper.gson.toJsonTree(this);
    }
}
