/*
 * Handles RSA keys and signatures for the TLV code. Keys are made, parsed and converted to a fixed
 * 260-byte raw form. Signing and checking go through the package-private sign and verify, which
 * take the algorithm name, so RsaPssKeyOps reuses them. decodeResult and encodeSignature add and
 * remove a 4-byte OCTET STRING header around a signature, and provider failures come back as
 * TlvException.
 */
package com.priretec.fido.core.crypto;

import com.priretec.fido.core.exception.TlvException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

// RSA 2048 keys: raw public key = modulus (256 bytes) || exponent (4 bytes), signatures SHA256withRSA
public class RsaKeyOps {

    static String signatureAlgorithm() {
        return "SHA256withRSA";
    }

    public static KeyPair generateKeyPair() throws TlvException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 2048 bits gives the 256-byte modulus that the raw key layout reserves.
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    public static PrivateKey parsePrivateKey(byte[] encoded) throws TlvException {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    public static PublicKey parsePublicKey(byte[] raw) throws TlvException {
        try {
            // The first 256 bytes are the modulus and everything after is the exponent, so only
            // the exponent's length may vary.
            BigInteger n = new BigInteger(1, Arrays.copyOfRange(raw, 0, 256));
            BigInteger e = new BigInteger(1, Arrays.copyOfRange(raw, 256, raw.length));
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    public static byte[] convertRawKey(byte[] encoded) throws TlvException {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            // Both parts are right-aligned. A 2048-bit modulus has a 257-byte toByteArray with a
            // leading sign byte, and the low 256 bytes are kept. Exponent 65537 (01 00 01) lands
            // in bytes 257 to 259, leaving byte 256 zero. Wider values lose their high bytes.
            byte[] raw = new byte[260];
            byte[] n = key.getModulus().toByteArray();
            byte[] e = key.getPublicExponent().toByteArray();
            int nl = Math.min(n.length, 256), el = Math.min(e.length, 4);
            System.arraycopy(n, n.length - nl, raw, 256 - nl, nl);
            System.arraycopy(e, e.length - el, raw, 260 - el, el);
            return raw;
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    public static boolean verify(byte[] message, byte[] signature, PublicKey key) throws TlvException {
        return verify(signatureAlgorithm(), message, signature, key);
    }

    // signs the message with the private key
    public static byte[] decrypt(byte[] message, PrivateKey key) throws TlvException {
        return sign(signatureAlgorithm(), message, key);
    }

    // raw signature -> DER OCTET STRING
    public static byte[] decodeResult(byte[] signature) {
        byte[] der = new byte[4 + signature.length];
        der[0] = 0x04;
        der[1] = (byte) 0x82;
        der[2] = (byte) (signature.length >> 8);
        der[3] = (byte) signature.length;
        System.arraycopy(signature, 0, der, 4, signature.length);
        return der;
    }

    // DER OCTET STRING -> raw signature
    public static byte[] encodeSignature(byte[] der) {
        return Arrays.copyOfRange(der, 4, der.length);
    }

    /**
     * The algorithm name goes to Signature.getInstance, and a name no installed provider knows
     * becomes TlvException.
     */
    static boolean verify(String algorithm, byte[] message, byte[] signature, PublicKey key) throws TlvException {
        try {
            Signature s = Signature.getInstance(algorithm);
            s.initVerify(key);
            s.update(message);
            return s.verify(signature);
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    static byte[] sign(String algorithm, byte[] message, PrivateKey key) throws TlvException {
        try {
            Signature s = Signature.getInstance(algorithm);
            s.initSign(key);
            s.update(message);
            return s.sign();
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }
}
