/*
 * Converts P-256 keys and ECDSA signatures between Java security objects and fixed-size byte
 * forms. Encoded public keys go through toPoint and come back as raw or compressed points whose
 * coordinates unsigned sizes to 32 bytes. Signatures are made and checked in DER, and encodeResult
 * and decodeSignature convert between DER and the 64-byte r || s form. Provider failures, and any
 * RuntimeException in encodeResult, are rethrown as TlvException with the original message.
 */
package com.priretec.fido.core.crypto;

import com.priretec.fido.core.exception.TlvException;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

// secp256r1 keys: raw public key = 0x04 || X || Y, signatures SHA256withECDSA (DER, or raw r || s)
public class EcKeyOps {

    /**
     * Each call creates a new P-256 pair from the default provider.
     */
    public static KeyPair generateKeyPair() throws TlvException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    public static PrivateKey parsePrivateKey(byte[] encoded) throws TlvException {
        try {
            return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    // raw point (0x04 || X || Y) -> public key
    public static PublicKey parsePublicKey(byte[] raw) throws TlvException {
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
            params.init(new ECGenParameterSpec("secp256r1"));
            ECParameterSpec spec = params.getParameterSpec(ECParameterSpec.class);
            ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(raw, 1, 33)),
                    new BigInteger(1, Arrays.copyOfRange(raw, 33, 65)));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    // X.509 encoded public key -> raw point (0x04 || X || Y)
    public static byte[] convertRawKey(byte[] encoded) throws TlvException {
        // unsigned forces both coordinates to exactly 32 bytes, dropping a leading sign byte or
        // adding leading zeros, so the result is always 65 bytes.
        ECPoint w = toPoint(encoded);
        byte[] raw = new byte[65];
        raw[0] = 0x04;
        System.arraycopy(unsigned(w.getAffineX(), 32), 0, raw, 1, 32);
        System.arraycopy(unsigned(w.getAffineY(), 32), 0, raw, 33, 32);
        return raw;
    }

    // X.509 encoded public key -> compressed point (0x02|0x03 || X)
    public static byte[] compressPublicKey(byte[] encoded) throws TlvException {
        ECPoint w = toPoint(encoded);
        byte[] out = new byte[33];
        // The prefix keeps only Y's parity, 0x02 for even and 0x03 for odd. Y itself is dropped,
        // leaving 33 bytes.
        out[0] = (byte) (w.getAffineY().testBit(0) ? 0x03 : 0x02);
        System.arraycopy(unsigned(w.getAffineX(), 32), 0, out, 1, 32);
        return out;
    }

    /**
     * Expects a DER signature, so raw r || s must pass through decodeSignature first. A mismatch
     * returns false, while a bad key or a malformed signature throws TlvException.
     */
    public static boolean verify(byte[] message, byte[] signature, PublicKey key) throws TlvException {
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initVerify(key);
            s.update(message);
            return s.verify(signature);
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    // signs the message with the private key (DER signature)
    public static byte[] decrypt(byte[] message, PrivateKey key) throws TlvException {
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initSign(key);
            s.update(message);
            return s.sign();
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    // DER signature -> raw r || s
    public static byte[] encodeResult(byte[] der) throws TlvException {
        try {
            // Skips the SEQUENCE tag and length byte, plus the extra length bytes of the long form
            // (bit 0x80). For example, 30 44 ... gives offset 2 and 30 81 44 ... gives offset 3.
            int offset = 2 + ((der[1] & 0x80) != 0 ? (der[1] & 0x7F) : 0);
            // Example at offset 2: for 30 44 02 20 <r> 02 20 <s>, r is read from bytes 4 to 35,
            // offset moves to 36, and s is read from bytes 38 to 69. Each INTEGER length is read
            // as a single byte.
            int rLen = der[offset + 1];
            // A DER integer carries a leading 00 when its top bit is set, so r and s come out
            // non-negative, and unsigned trims them to 32 bytes.
            BigInteger r = new BigInteger(Arrays.copyOfRange(der, offset + 2, offset + 2 + rLen));
            offset += 2 + rLen;
            int sLen = der[offset + 1];
            BigInteger s = new BigInteger(Arrays.copyOfRange(der, offset + 2, offset + 2 + sLen));
            byte[] raw = new byte[64];
            System.arraycopy(unsigned(r, 32), 0, raw, 0, 32);
            System.arraycopy(unsigned(s, 32), 0, raw, 32, 32);
            return raw;
        } catch (RuntimeException e) {
            throw new TlvException(e.getMessage());
        }
    }

    // raw r || s -> DER signature
    public static byte[] decodeSignature(byte[] raw) throws TlvException {
        // Only exactly 64 bytes are accepted. Anything else, including null, throws TlvException
        // with an empty message.
        if (raw == null || raw.length != 64) {
            throw new TlvException();
        }
        // toByteArray gives the minimal two's-complement form: 80 ... becomes 00 80 ... (33
        // bytes), and leading zero bytes are removed, as a DER INTEGER needs.
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)).toByteArray();
        byte[] der = new byte[6 + r.length + s.length];
        der[0] = 0x30;
        // Content is at most 4 + 33 + 33 = 70 bytes, below 128, so the short-form length always
        // fits and the whole signature is at most 72 bytes.
        der[1] = (byte) (4 + r.length + s.length);
        der[2] = 0x02;
        der[3] = (byte) r.length;
        System.arraycopy(r, 0, der, 4, r.length);
        der[4 + r.length] = 0x02;
        der[5 + r.length] = (byte) s.length;
        System.arraycopy(s, 0, der, 6 + r.length, s.length);
        return der;
    }

    private static ECPoint toPoint(byte[] encoded) throws TlvException {
        try {
            return ((ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded))).getW();
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    /**
     * Keeps the low length bytes right-aligned and zero-padded on the left. A 33-byte array 00 AB
     * ... gives AB ... in 32 bytes, and a 30-byte array gains two leading zeros. Wider values lose
     * their high bytes.
     */
    private static byte[] unsigned(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[length];
        int copy = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - copy, out, length - copy, copy);
        return out;
    }
}
