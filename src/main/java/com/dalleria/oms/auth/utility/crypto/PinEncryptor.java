/*
 * Encrypts a secret under an RSA key chosen by publicKey. It uses either the native EME routine,
 * writing into a buffer sized by the caller, or the Java RsaCipher over key words read by
 * IntArrayDecoder.
 */
package com.dalleria.oms.auth.utility.crypto;

/**
 * Encrypts the certificate password for the HSM with a recipient RSA key: a DER certificate, or (isPublicKey) a
 * bare RSA public key. encrypt uses PKCS#1 v1.5 (KSNative.nativeEmeEncrypt); encryptAlternative the library's own
 * RsaCipher. The result is keyLen bytes. The key directory (path) is not needed for this.
 */
public class PinEncryptor {

    public static byte[] encrypt(byte[] recipient, String path, byte[] secret, int keyLen, boolean isPublicKey) throws CryptoException {
        // The native call fills this buffer; a nonzero return becomes CryptoException(-102).
        byte[] out = new byte[keyLen];
        byte[] key = publicKey(recipient, isPublicKey);
        if (KSNative.nativeEmeEncrypt(out, key, key.length, secret, secret.length) != 0) {
            throw new CryptoException(-102);
        }
        return out;
    }

    public static byte[] encryptAlternative(byte[] recipient, String path, byte[] secret, int keyLen, boolean isPublicKey) throws CryptoException {
        // The output size here comes from RsaCipher, not from keyLen.
        return new RsaCipher().publicEncrypt(new IntArrayDecoder(publicKey(recipient, isPublicKey)), secret);
    }

    private static byte[] publicKey(byte[] recipient, boolean isPublicKey) throws CryptoException {
        // For a certificate, the bytes taken as the key are CertificateInfo's serialNumber field;
        // with isPublicKey the input is used as it is.
        return isPublicKey ? recipient : new CertificateInfo(recipient).serialNumber;
    }
}
