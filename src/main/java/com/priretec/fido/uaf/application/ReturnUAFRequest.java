/*
 * A Gson-mapped reply carrying a status code, the UAF request text, the operation, a lifetime in
 * milliseconds and a custom challenge version. The lifetime is boxed so that a value absent from
 * the JSON stays null, and the getter maps that null to 0.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.google.gson.JsonSyntaxException;

public class ReturnUAFRequest {
    private String customChallengeVersion;
    /**
     * Null when absent from the JSON; getLifetimeMillis reports that as 0, while toString prints
     * the raw field, so it shows "null".
     */
    private Long lifetimeMillis;
    private String op;
    /**
     * Primitive field, so a status code missing from the JSON reads as 0.
     */
    private long statusCode;
    private String uafRequest;

    public long getLifetimeMillis() {
        return this.lifetimeMillis == null ? 0 : this.lifetimeMillis;
    }

    public String getOp() {
        return this.op;
    }

    public long getStatusCode() {
        return this.statusCode;
    }

    public String getUafRequest() {
        return this.uafRequest;
    }

    /**
     * The argument is autoboxed, so after this call the field is never null again.
     */
    public void setLifetimeMillis(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }

    public void setUafRequest(String uafRequest) {
        this.uafRequest = uafRequest;
    }

    /**
     * Only JsonSyntaxException is turned into a plain Exception, and the cause is dropped; empty
     * input returns null.
     */
    public static ReturnUAFRequest fromJSON(String json) throws Exception {
        try {
            return GJson.gson.fromJson(json, ReturnUAFRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(MetadataStatement.xorDecode(""));
        }
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    @Override // java.lang.Object
    public String toString() {
        return PatternAccuracyDescriptor.xorDecode("") + this.statusCode + MetadataStatement.xorDecode("") + this.uafRequest + PatternAccuracyDescriptor.xorDecode("") + this.op + MetadataStatement.xorDecode("") + this.lifetimeMillis + PatternAccuracyDescriptor.xorDecode("");
    }

    public String getCustomChallengeVersion() {
        return this.customChallengeVersion;
    }

    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }
}
