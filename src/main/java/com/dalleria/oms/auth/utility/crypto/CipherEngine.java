/*
 * Derives a per-session AES key and IV from a locally generated nonce and a peer-supplied key
 * part, then decrypts records with them. Calls must run in order: generateNonce, setKeyPart, then
 * decrypt. Without a nonce setKeyPart fails, and without setKeyPart decrypt fails inside
 * AesCipher.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Session cipher of SecureChannel2: the client nonce and the server's key part give key = SHA-256(nonce | keyPart)[0..16]
 * (also the HMAC key of the reply) and IV = the next 16 bytes; data is AES-CBC with PKCS#5 padding.
 */
public class CipherEngine {
    public byte[] key;
    private byte[] iv;
    private byte[] nonce;

    public byte[] generateNonce() {
        this.nonce = new RandomBytes().generate(16);
        return this.nonce;
    }

    /**
     * Each call replaces key and iv, so later decrypts use the newest key part.
     */
    public void setKeyPart(byte[] keyPart) throws CryptoException {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(this.nonce);
            byte[] digest = sha.digest(keyPart);
            this.key = Arrays.copyOfRange(digest, 0, 16);
            this.iv = Arrays.copyOfRange(digest, 16, 32);
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    public byte[] decrypt(byte[] data) throws CryptoException {
        // Rejects empty input, and lengths that are not a multiple of the block size, before any
        // decryption.
        if (data.length == 0 || data.length % 16 != 0) {
            throw new CryptoException("Malformed record");
        }
        // Every call uses the same derived IV, so records are not chained to one another.
        byte[] plain = new AesCipher().decrypt(data, this.iv, this.key);
        // Only the last byte is checked: a 32-byte record whose plaintext ends in 0x05 returns 27
        // bytes.
        int pad = plain[plain.length - 1] & 0xff;
        if (pad < 1 || pad > 16) {
            throw new CryptoException("Bad padding");
        }
        return Arrays.copyOf(plain, plain.length - pad);
    }
}
