/*
 * Returns the 32-byte SHA-256 digest. Every Java platform must provide SHA-256, so the checked
 * exception is rethrown unchecked.
 */
package com.dalleria.common.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OPSha256 {
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
