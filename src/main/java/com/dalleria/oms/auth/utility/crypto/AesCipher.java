/*
 * Thin AES-CBC wrapper. encrypt and decrypt both go through run, which builds a fresh Cipher on
 * every call, so instances hold no state.
 */
package com.dalleria.oms.auth.utility.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-CBC without padding (callers pad and strip themselves). */
public class AesCipher {

    public byte[] encrypt(byte[] data, byte[] iv, byte[] key) throws CryptoException {
        return run(Cipher.ENCRYPT_MODE, data, iv, key);
    }

    public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data, iv, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] iv, byte[] key) throws CryptoException {
        try {
            // With NoPadding, data must be a multiple of 16 bytes, and the key must be 16, 24 or
            // 32 bytes.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Only the first 16 bytes of iv are used. A shorter iv, like any other JCE error, is
            // rethrown as a CryptoException carrying the message.
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }
}
