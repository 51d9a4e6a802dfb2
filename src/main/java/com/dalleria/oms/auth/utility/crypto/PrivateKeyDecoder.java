/*
 * Decrypts a password-protected key file through PasswordPolicy.decryptAndStore and keeps the
 * resulting DER bytes in the public field key, which stays null until a decode succeeds.
 */
package com.dalleria.oms.auth.utility.crypto;

/** Opens a password-protected private-key file (SealedEnvelope, as PasswordPolicy does) and keeps the key. */
public class PrivateKeyDecoder {
    public DecodedKey key;

    public void decode(byte[] keyFile, byte[] password) throws CryptoException {
        byte[] der = new PasswordPolicy().decryptAndStore(keyFile, password);
        // A null result from decryption becomes CryptoException -102, and key keeps its earlier
        // value.
        if (der == null) {
            throw new CryptoException(-102);
        }
        this.key = new DecodedKey(der);
    }

    /** The decrypted private key (DER). */
    public static class DecodedKey {
        private final byte[] der;

        DecodedKey(byte[] der) {
            this.der = der;
        }

        public byte[] toBytes() {
            // Hands out a copy, so callers cannot change the stored bytes.
            return this.der.clone();
        }
    }
}
