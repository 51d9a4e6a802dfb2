/*
 * encrypt and decrypt share one helper and differ only in the cipher mode. Data encrypted with a
 * key therefore decrypts only with the same key bytes.
 */
package com.dalleria.common.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-CBC with the key bytes as key (16/24/32 bytes) and a zero IV. */
public class OPCryptoHelper {
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) throws Exception {
        // PKCS5 padding rounds the output up to whole 16-byte blocks, so 20 bytes of data become
        // 32. Decrypting with the wrong key usually throws BadPaddingException.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }
}
