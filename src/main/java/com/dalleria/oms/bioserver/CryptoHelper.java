/*
 * Static helpers for bio-server requests: fresh SecureRandom bytes for session keys, AES
 * encryption of the body, and the wrapping step for the session key.
 */
package com.dalleria.oms.bioserver;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/** Crypto for bio-server requests: random session keys, AES encryption of the body, wrapping of the session key. */
public class CryptoHelper {

    public static byte[] randomBytes(int length) {
        byte[] out = new byte[length];
        // Uses a new SecureRandom on each call; length must not be negative.
        new SecureRandom().nextBytes(out);
        return out;
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        // Calls the same-named CryptoHelper of another package, hence the fully qualified name;
        // its exceptions pass through unchanged.
        return com.priretec.fido.core.crypto.CryptoHelper.encryptAes(key, data);
    }

    /** The server's key-wrapping key is not in the tree, so no session key can be wrapped for it. */
    public static byte[] wrapKey(byte[] key) throws GeneralSecurityException {
        throw new GeneralSecurityException("bio server key-wrapping key not available");
    }
}
