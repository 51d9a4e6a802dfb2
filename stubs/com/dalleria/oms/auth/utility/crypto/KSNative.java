package com.dalleria.oms.auth.utility.crypto;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;

/**
 * STAND-IN for the vendor's native crypto library (JNI, not in the tree), done in Java:
 * PKCS#1 v1.5 signature check (key: X.509 SubjectPublicKeyInfo, or a bare modulus with exponent 65537; 0 when the
 * signature carries the given hash, negative otherwise); PKCS#1 v1.5 signing with a PKCS#1/PKCS#8 RSA private key
 * (SHA-256, the "Other" forms SHA-1; the WithHash forms take the digest itself), result length or a negative value;
 * PKCS#1 v1.5 (EME) encryption with an RSA public key (PKCS#1 or SubjectPublicKeyInfo), 0 or negative;
 * d(): check of a server signature (SHA-256 or SHA-1 with RSA) over data with the key of a DER certificate.
 */
public class KSNative {

    /**
     * Only the last hashLen bytes of the recovered block are compared with hash, and mdType is
     * never read. Standard PKCS#1 v1.5 verification instead rebuilds the whole encoded block
     * (padding, DigestInfo prefix for the digest type, hash) and compares all of it.
     */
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

    public static int nativePkcs1Sign(byte[] out, byte[] data, int dataLen, byte[] key, int keyLen, int signLen) {
        return sign(out, data, dataLen, key, keyLen, "SHA-256", false);
    }

    public static int nativePkcs1SignWithHash(byte[] out, byte[] hash, int hashLen, byte[] key, int keyLen, int signLen) {
        return sign(out, hash, hashLen, key, keyLen, "SHA-256", true);
    }

    public static int nativePkcs1SignOther(byte[] out, byte[] data, int dataLen, byte[] key, int keyLen, int signLen) {
        return sign(out, data, dataLen, key, keyLen, "SHA-1", false);
    }

    public static int nativePkcs1SignOtherWithHash(byte[] out, byte[] hash, int hashLen, byte[] key, int keyLen, int signLen) {
        return sign(out, hash, hashLen, key, keyLen, "SHA-1", true);
    }

    public static int nativeEmeEncrypt(byte[] out, byte[] key, int keyLen, byte[] in, int inLen) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey(Arrays.copyOf(key, keyLen)));
            byte[] enc = rsa.doFinal(in, 0, inLen);
            if (enc.length > out.length) {
                return -1;
            }
            System.arraycopy(enc, 0, out, out.length - enc.length, enc.length);
            return 0;
        } catch (Exception e) {
            return -2;
        }
    }

    public static void d(byte[] certificate, byte[] data, byte[] signature) throws CryptoException {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate));
            for (String alg : new String[]{"SHA256withRSA", "SHA1withRSA"}) {
                Signature v = Signature.getInstance(alg);
                v.initVerify(cert.getPublicKey());
                v.update(data);
                if (v.verify(signature)) {
                    return;
                }
            }
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
        throw new CryptoException("server signature does not verify");
    }

    private static int sign(byte[] out, byte[] data, int dataLen, byte[] key, int keyLen, String md, boolean isHash) {
        try {
            byte[] hash = isHash ? Arrays.copyOf(data, dataLen) : MessageDigest.getInstance(md).digest(Arrays.copyOf(data, dataLen));
            byte[] prefix = md.equals("SHA-1")
                    ? new byte[]{0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14}
                    : new byte[]{0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};
            byte[] digestInfo = Arrays.copyOf(prefix, prefix.length + hash.length);
            System.arraycopy(hash, 0, digestInfo, prefix.length, hash.length);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, privateKey(Arrays.copyOf(key, keyLen)));
            byte[] sig = rsa.doFinal(digestInfo);
            if (sig.length > out.length) {
                return -1;
            }
            System.arraycopy(sig, 0, out, 0, sig.length);
            return sig.length;
        } catch (Exception e) {
            return -2;
        }
    }

    private static PrivateKey privateKey(byte[] der) throws Exception {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        try {
            return kf.generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception notPkcs8) {
            org.spongycastle.asn1.pkcs.RSAPrivateKey k = org.spongycastle.asn1.pkcs.RSAPrivateKey.getInstance(der);
            return kf.generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
                    k.getPrime1(), k.getPrime2(), k.getExponent1(), k.getExponent2(), k.getCoefficient()));
        }
    }

    private static PublicKey publicKey(byte[] der) throws Exception {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        try {
            return kf.generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception notSpki) {
            org.spongycastle.asn1.pkcs.RSAPublicKey k = org.spongycastle.asn1.pkcs.RSAPublicKey.getInstance(der);
            return kf.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        }
    }
}
