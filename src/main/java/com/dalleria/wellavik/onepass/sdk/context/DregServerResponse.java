/*
 * Reads a server reply holding a result code and a nested CustomChallengeContext. Parsing goes
 * through GJson's Gson instance while toJSON uses JsonMapper's, so a round trip relies on both
 * mapping the same field names.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.priretec.fido.uaf.application.GJson;
import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

public class DregServerResponse implements SdkContext {
    private String resultCode;
    private CustomChallengeContext customChallenge;

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public void setCustomChallenge(CustomChallengeContext customChallenge) {
        this.customChallenge = customChallenge;
    }

    public CustomChallengeContext getCustomChallenge() {
        return this.customChallenge;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }

    /**
     * A reply without customChallenge leaves it null; callers must check before calling
     * verifyCustomChallenge on it.
     */
    public static DregServerResponse fromJSON(String json) {
        return GJson.gson.fromJson(json, DregServerResponse.class);
    }
}
