/*
 * Reuses RsaKeyOps for keys and for its shared sign and verify, passing the PSS algorithm name, so
 * keys keep the same 260-byte raw layout. stripPadding and decodeSignature move a signature
 * between a form without leading zeros and the fixed 256-byte form.
 */
package com.priretec.fido.core.crypto;

import com.priretec.fido.core.exception.TlvException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

// RSA 2048 keys as RsaKeyOps, signatures RSASSA-PSS with SHA-256
public class RsaPssKeyOps {

    private static final String ALGORITHM = "SHA256withRSAandMGF1";

    public static KeyPair generateKeyPair() throws TlvException {
        return RsaKeyOps.generateKeyPair();
    }

    public static PrivateKey parsePrivateKey(byte[] encoded) throws TlvException {
        return RsaKeyOps.parsePrivateKey(encoded);
    }

    public static PublicKey parsePublicKey(byte[] raw) throws TlvException {
        return RsaKeyOps.parsePublicKey(raw);
    }

    public static byte[] convertRawKey(byte[] encoded) throws TlvException {
        return RsaKeyOps.convertRawKey(encoded);
    }

    public static boolean verify(byte[] message, byte[] signature, PublicKey key) throws TlvException {
        return RsaKeyOps.verify(ALGORITHM, message, signature, key);
    }

    // signs the message with the private key
    public static byte[] decrypt(byte[] message, PrivateKey key) throws TlvException {
        return RsaKeyOps.sign(ALGORITHM, message, key);
    }

    // drops the leading zero bytes of a signature
    public static byte[] stripPadding(byte[] signature) {
        int i = 0;
        while (i < signature.length - 1 && signature[i] == 0) i++;
        return Arrays.copyOfRange(signature, i, signature.length);
    }

    // left-pads a signature with zero bytes to the 2048-bit modulus length
    public static byte[] decodeSignature(byte[] signature) {
        // Input of 256 bytes or more is returned as the same array. Shorter input is
        // right-aligned, so 255 bytes gain one leading zero, undoing stripPadding.
        if (signature.length >= 256) return signature;
        byte[] out = new byte[256];
        System.arraycopy(signature, 0, out, 256 - signature.length, signature.length);
        return out;
    }
}
