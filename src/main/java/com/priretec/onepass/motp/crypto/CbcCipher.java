package com.priretec.onepass.motp.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES in CBC mode without padding (the callers pad). */
class CbcCipher {
    byte[] encrypt(byte[] data, byte[] iv, byte[] key) throws OtpCryptoException {
        return run(Cipher.ENCRYPT_MODE, data, iv, key);
    }

    byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws OtpCryptoException {
        return run(Cipher.DECRYPT_MODE, data, iv, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] iv, byte[] key) throws OtpCryptoException {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new OtpCryptoException(e.toString());
        }
    }
}
