/*
 * Package-private adapters that pair one key family with one signature or result conversion, so
 * callers can pick a path by algorithm type code. Each verify method optionally converts the
 * signature and then calls the family's verify. Each decrypt method calls the family's decrypt and
 * optionally converts the output.
 */
package com.priretec.fido.core.crypto;

import com.priretec.fido.core.exception.TlvException;

import java.security.PrivateKey;
import java.security.PublicKey;

class SignatureDispatch {
    /**
     * The signature is converted by EcKeyOps.decodeSignature before verification; verifyEc is the
     * same check without that step.
     */
    static boolean verifyEcHashed(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException {
        return EcKeyOps.verify(message, EcKeyOps.decodeSignature(signature), publicKey);
    }

    static boolean verifyEc(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException {
        return EcKeyOps.verify(message, signature, publicKey);
    }

    static boolean verifyRsaPssRaw(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException {
        return RsaPssKeyOps.verify(message, signature, publicKey);
    }

    /**
     * RsaPssKeyOps.decodeSignature reshapes the signature before the PSS check.
     */
    static boolean verifyRsaPssEncoded(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException {
        return RsaPssKeyOps.verify(message, RsaPssKeyOps.decodeSignature(signature), publicKey);
    }

    static boolean verifyRsaRaw(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException {
        return RsaKeyOps.verify(message, signature, publicKey);
    }

    /**
     * The RSA path calls encodeSignature rather than a decode step before verifying.
     */
    static boolean verifyRsaEncoded(byte[] message, byte[] signature, PublicKey publicKey) throws TlvException {
        return RsaKeyOps.verify(message, RsaKeyOps.encodeSignature(signature), publicKey);
    }

    /**
     * The decrypted EC bytes are then run through EcKeyOps.encodeResult.
     */
    static byte[] decryptEcEncoded(byte[] encrypted, PrivateKey privateKey) throws TlvException {
        return EcKeyOps.encodeResult(EcKeyOps.decrypt(encrypted, privateKey));
    }

    static byte[] decryptEc(byte[] encrypted, PrivateKey privateKey) throws TlvException {
        return EcKeyOps.decrypt(encrypted, privateKey);
    }

    static byte[] decryptRsaPss(byte[] encrypted, PrivateKey privateKey) throws TlvException {
        return RsaPssKeyOps.decrypt(encrypted, privateKey);
    }

    /**
     * After RSA-PSS decryption, stripPadding removes padding from the output.
     */
    static byte[] decryptRsaPssDecoded(byte[] encrypted, PrivateKey privateKey) throws TlvException {
        return RsaPssKeyOps.stripPadding(RsaPssKeyOps.decrypt(encrypted, privateKey));
    }

    static byte[] decryptRsa(byte[] encrypted, PrivateKey privateKey) throws TlvException {
        return RsaKeyOps.decrypt(encrypted, privateKey);
    }

    /**
     * After RSA decryption, RsaKeyOps.decodeResult converts the output.
     */
    static byte[] decryptRsaDecoded(byte[] encrypted, PrivateKey privateKey) throws TlvException {
        return RsaKeyOps.decodeResult(RsaKeyOps.decrypt(encrypted, privateKey));
    }
}
