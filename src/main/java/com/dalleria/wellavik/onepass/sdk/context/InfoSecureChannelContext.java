/*
 * Holds the server public key text and a nonce from a secure-channel reply parsed with Gson.
 * getServerPukToByte Base64URL-decodes the key for use as bytes.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.google.gson.JsonSyntaxException;
import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

public class InfoSecureChannelContext
        implements SdkContext {
    private String serverPuk;
    private String nonce;

    public String getServerPuk() {
        return this.serverPuk;
    }

    /**
     * Any exception from decoding is swallowed and null is returned, so callers must treat null as
     * a key that is missing or could not be decoded.
     */
    public byte[] getServerPukToByte() {
        byte[] serverPukBytes = null;
        try {
            serverPukBytes = Base64URLHelper.decode(this.serverPuk);
        } catch (Exception e) {
        }
        return serverPukBytes;
    }

    public String getNonce() {
        return this.nonce;
    }

    public void setServerPuk(String serverPuk) {
        this.serverPuk = serverPuk;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Wraps Gson's JsonSyntaxException as a plain Exception carrying only its message.
     */
    public static InfoSecureChannelContext fromJSON(String json)
            throws Exception {
        InfoSecureChannelContext context = null;
        try {
            context = JsonMapper.gson.fromJson(json, InfoSecureChannelContext.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(e.getMessage());
        }

        return context;
    }
}
