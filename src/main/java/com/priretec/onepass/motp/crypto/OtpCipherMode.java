package com.priretec.onepass.motp.crypto;

import com.priretec.onepass.motp.error.SmartOTPException;

/** Block transform with a key set beforehand: transform encrypts, inverseTransform decrypts (AES-CBC, no padding). */
class OtpCipherMode {
    private static byte[] key;

    static void setKey(byte[] k) {
        key = k;
    }

    static void transform(byte[] iv, byte[] in, int len, byte[] out) throws SmartOTPException {
        run(true, iv, in, len, out);
    }

    static void inverseTransform(byte[] iv, byte[] in, int len, byte[] out) throws SmartOTPException {
        run(false, iv, in, len, out);
    }

    private static void run(boolean encrypt, byte[] iv, byte[] in, int len, byte[] out) throws SmartOTPException {
        byte[] data = java.util.Arrays.copyOf(in, len);
        try {
            CbcCipher c = new CbcCipher();
            byte[] r = encrypt ? c.encrypt(data, iv, key) : c.decrypt(data, iv, key);
            System.arraycopy(r, 0, out, 0, Math.min(r.length, out.length));
        } catch (OtpCryptoException e) {
            throw new SmartOTPException(991, e.getMessage());
        }
    }
}
