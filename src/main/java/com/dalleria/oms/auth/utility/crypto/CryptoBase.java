/*
 * Holds a parsed signing key and offers helpers that build and read packets through SignedMessage
 * and MessageEncoder. Subclasses share signingKey, which initPrivateKey sets.
 */
package com.dalleria.oms.auth.utility.crypto;

/**
 * Base of CmsSigner: packets are SignedMessage structures (data, certificate, signature) built and read with
 * the library's own SignedMessage / MessageEncoder.
 */
abstract class CryptoBase {
    /** the decrypted private key material, as a SignedMessage structure */
    SignedMessage signingKey;

    void initPrivateKey(byte[] key) throws CryptoException {
        signingKey = new SignedMessage(key);
    }

    /** Signs data with the key for the given certificate and encodes it with the text (password). */
    byte[] createPacket(byte[] data, byte[] certificate, byte[] key, String text) throws CryptoException {
        // The key goes into the SignedMessage together with data; certificate and text are passed
        // only to the encoder.
        return new MessageEncoder().encodeWithKeyAndText(certificate, new SignedMessage(data, key), text);
    }

    /** Data carried by a packet. */
    byte[] openPacket(byte[] packet, byte[] encryptedKey) throws CryptoException {
        // Parses the packet the same way extractData does.
        return new SignedMessage(packet).getData();
    }

    /** Data carried by a CMS signed message. */
    byte[] extractData(byte[] cms) throws CryptoException {
        return new SignedMessage(cms).getData();
    }
}
