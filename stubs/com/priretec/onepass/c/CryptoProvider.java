package com.priretec.onepass.c;

import com.priretec.onepass.motp.crypto.HmacSha1;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the SDK's crypto provider (an outside backend that is not in the tree): HMAC-SHA1 through the SDK's
 * own HmacSha1, HMAC-SHA256 through javax.crypto. Arguments as its caller passes them: data first, key second.
 */
public class CryptoProvider {
    private static final CryptoProvider INSTANCE = new CryptoProvider();

    public static CryptoProvider getInstance() {
        return INSTANCE;
    }

    public byte[] hmacSha1(byte[] data, byte[] key) {
        HmacSha1 mac = new HmacSha1(key);
        mac.update(data);
        return mac.doFinal();
    }

    public byte[] hmac(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
