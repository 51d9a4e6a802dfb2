/*
 * Carries a server challenge with optional custom data and extension strings, the latter two
 * stored Base64URL-encoded, and derives a keyed digest over them. getCustomChallengeBytes keys
 * HMAC-SHA256 with the UTF-8 bytes of the challenge text, then feeds customData and then
 * extension. getCustomChallenge Base64URL-encodes that digest, and verifyCustomChallenge compares
 * a supplied string against it. The Msg accessors convert between plain text and the stored
 * encoded form, so both sides must fill the same fields before the digests can agree.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.google.gson.JsonSyntaxException;
import com.dalleria.wellavik.onepass.sdk.common.JsonMapper;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomChallengeContext
        implements SdkContext {
    /**
     * Kept as Base64URL text; the digest uses this text itself as key, while
     * getServerChallengeBytes decodes it.
     */
    private String serverChallenge;
    private String customData;
    private String extension;
    private String customChallengeVersion;

    public String getServerChallenge() {
        return this.serverChallenge;
    }

    public byte[] getServerChallengeBytes() {
        return Base64URLHelper.decode(this.serverChallenge);
    }

    public void setServerChallenge(String serverChallenge) {
        this.serverChallenge = serverChallenge;
    }

    public String getCustomData() {
        return this.customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }

    public String getCustomChallengeVersion() {
        return this.customChallengeVersion;
    }

    /**
     * Returns null when customData is null, empty or whitespace only; otherwise the Base64URL
     * payload is decoded and read as UTF-8.
     */
    public String getCustomDataMsg() {
        String message = null;
        try {
            if ((this.customData != null) &&
                    (this.customData.trim().length() != 0)) {
                message = new String(Base64URLHelper.decode(this.customData), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Stores the message's UTF-8 bytes Base64URL-encoded, so getCustomDataMsg returns the same
     * text; a null message throws NullPointerException.
     */
    public void setCustomDataMsg(String message) {
        try {
            this.customData = Base64URLHelper.encodeToString(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same rules as getCustomDataMsg, applied to extension.
     */
    public String getExtensionMsg() {
        String message = null;
        try {
            if ((this.extension != null) &&
                    (this.extension.trim().length() != 0)) {
                message = new String(Base64URLHelper.decode(this.extension), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return message;
    }

    public void setExtensionMsg(String message) {
        try {
            this.extension = Base64URLHelper.encodeToString(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception while encoding is printed and null is returned, so callers must expect null.
     */
    public String getCustomChallenge() {
        String challenge = null;
        try {
            challenge = Base64URLHelper.encodeToString(getCustomChallengeBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return challenge;
    }

    // HMAC-SHA256 over customData and extension, keyed with the server challenge
    public byte[] getCustomChallengeBytes() {
        byte[] challengeBytes = null;
        try {
            // The key is the challenge string as given, not its decoded bytes; a null
            // serverChallenge throws here, the exception is printed and null is returned.
            SecretKeySpec keySpec = new SecretKeySpec(this.serverChallenge.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);

            // The encoded strings are hashed, not the decoded messages, using the platform default
            // charset. Null and empty parts are skipped alike, and the two parts are joined
            // without a separator, so customData "ab" with extension "c" gives the same digest as
            // "a" with "bc".
            if ((this.customData != null) && (this.customData.length() != 0)) {
                mac.update(this.customData.getBytes());
            }

            if ((this.extension != null) && (this.extension.length() != 0)) {
                mac.update(this.extension.getBytes());
            }

            challengeBytes = mac.doFinal();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return challengeBytes;
    }


    /**
     * True only when the input exactly equals the digest recomputed from the current fields; a
     * null input, or a digest that could not be built, gives false.
     */
    public boolean verifyCustomChallenge(String customChallenge) {
        if (customChallenge == null) {
            return false;
        }

        boolean verified = false;
        try {
            verified = customChallenge.equals(getCustomChallenge());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verified;
    }

    public String toJSON() {
        return JsonMapper.gson.toJson(this);
    }


    /**
     * Malformed JSON raises Gson's JsonSyntaxException, which is passed on unchanged.
     */
    public static CustomChallengeContext fromJSON(String json)
            throws JsonSyntaxException {
        return JsonMapper.gson.fromJson(json, CustomChallengeContext.class);
    }
}
