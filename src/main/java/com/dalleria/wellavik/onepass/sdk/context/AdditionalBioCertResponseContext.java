/*
 * Serialises its two private fields with the shared Gson. By default Gson omits fields left null,
 * so an unset field is absent from the JSON.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

/** The bio certificate sent with the UAF response. */
public class AdditionalBioCertResponseContext implements SdkContext {
    private String pukHash;
    private String certificate;

    public void setPukHash(String pukHash) {
        this.pukHash = pukHash;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }
}
