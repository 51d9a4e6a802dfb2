package com.quarira.transkey.pbkdf;

import com.quarira.transkey.SecureKeyHelper;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-Based Key Derivation Function 2 (PBKDF2) implementation.
 */
public class PBKDF {

    /**
     * Derives keys using PBKDF2 algorithm with the given PRF, and put the result into the dk param.
     *
     * @param prf Pseudo random function
     * @param s salt
     * @param c number of iterations
     * @param dk derived keys will be put into this
     * @param dkLen desired output length
     * @throws GeneralSecurityException if invalid prf is given or derived key length is too long
     */
    public static void pbkdf2(Mac prf, byte[] s, int c, byte[] dk, int dkLen) throws GeneralSecurityException {

        int hLen = prf.getMacLength();
        if (dkLen > (Math.pow(2L, 32) - 1) * hLen) {
            throw new GeneralSecurityException(SecureKeyHelper.decode(""));
        }
        byte[] t = new byte[hLen];
        byte[] u = new byte[hLen];
        int l = (int) Math.ceil(((double) dkLen) / (double) hLen);
        int r = dkLen - (l - 1) * hLen;
        byte[] tmp = new byte[s.length + 4];
        System.arraycopy(s, 0, tmp, 0, s.length);
        for (int i = 1; i <= l; i++) {
            tmp[s.length + 0] = (byte) (i >> 24 & 0xff);
            tmp[s.length + 1] = (byte) (i >> 16 & 0xff);
            tmp[s.length + 2] = (byte) (i >> 8 & 0xff);
            tmp[s.length + 3] = (byte) (i >> 0 & 0xff);

            prf.update(tmp);
            prf.doFinal(u, 0);
            System.arraycopy(u, 0, t, 0, hLen);
            for (int j = 1; j < c; j++) {
                prf.update(u);
                prf.doFinal(u, 0);
                for (int k = 0; k < hLen; k++) {
                    t[k] ^= u[k];
                }
            }
            System.arraycopy(t, 0, dk, (i - 1) * hLen, i == l ? r : hLen);
        }
    }

    /**
     * Derives keys using PBKDF2 algorithm with the given algorithm, password, and salt and returns
     * it in a newly allocated byte array. The algorithm string will be used as the hashing algorithm
     * of HMAC.
     *
     * @param algorithm PRF algorithm
     * @param p The password
     * @param s The salt
     * @param c Iteration count
     * @param dkLen Desired output length
     * @return Newly allocated byte array containing the derived keys
     * @throws GeneralSecurityException if an invalid algorithm or key is given
     */
    public static byte[] pbkdf2(String algorithm, byte[] p, byte[] s, int c, int dkLen) throws GeneralSecurityException {
        final Mac prf = Mac.getInstance(algorithm);
        prf.init(new SecretKeySpec(p, algorithm));
        byte[] dk = new byte[dkLen];
        pbkdf2(prf, s, c, dk, dkLen);
        return dk;
    }

}
