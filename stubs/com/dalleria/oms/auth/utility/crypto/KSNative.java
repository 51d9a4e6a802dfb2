package com.dalleria.oms.auth.utility.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * STAND-IN for the vendor's native crypto library (JNI, not in the tree): PKCS#1 v1.5 signature check done in Java.
 * The key is an X.509 SubjectPublicKeyInfo, or a bare modulus with exponent 65537. Returns 0 when the signature
 * carries the given hash, a negative value otherwise.
 */
public class KSNative {

    public static int nativePkcs1Verify(byte[] hash, int hashLen, byte[] key, int keyLen, byte[] signature, int sigLen, int mdType) {
        try {
            BigInteger n;
            BigInteger e;
            try {
                RSAPublicKey pk = (RSAPublicKey) KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Arrays.copyOf(key, keyLen)));
                n = pk.getModulus();
                e = pk.getPublicExponent();
            } catch (Exception notSpki) {
                n = new BigInteger(1, Arrays.copyOf(key, keyLen));
                e = BigInteger.valueOf(65537);
            }
            byte[] block = new BigInteger(1, Arrays.copyOf(signature, sigLen)).modPow(e, n).toByteArray();
            // block = 01 FF..FF 00 DigestInfo(hash) (the leading 00 is dropped by toByteArray)
            if (block.length < hashLen + 11 || block[0] != 1) {
                return -1;
            }
            byte[] tail = Arrays.copyOfRange(block, block.length - hashLen, block.length);
            return Arrays.equals(tail, Arrays.copyOf(hash, hashLen)) ? 0 : -2;
        } catch (Exception ex) {
            return -3;
        }
    }
}
