/*
 * Packs a 20-byte session key, a fresh 16-byte nonce, a fresh 16-byte iv and the caller's data
 * into one packet, then passes it with the stored public key to CmsSigner, which returns a Base64
 * string. The nonce and iv stay in fields that decrypt hands to AesCipher. So decrypt expects an
 * earlier encrypt call on the same instance, and every encrypt call replaces them.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.tlv.TlvMessage;
import com.dalleria.oms.auth.storage.AuthSetup;

import java.io.IOException;

public class CryptoBox {
    private byte[] iv = null;
    private byte[] nonce = null;
    public byte[] publicKey = null;
    public byte[] sessionKey;

    public CryptoBox(String path) throws IOException {
        this.publicKey = CryptoByteUtils.readFile(path);
    }

    public CryptoBox(byte[] publicKey) throws IOException {
        this.publicKey = publicKey;
    }

    public String encrypt(byte[] data) throws IOException, CryptoException {
        return this.encryptWithKey(data, null);
    }

    /**
     * A null key yields a random 20-byte session key, and any other key must be exactly 20 bytes.
     * The key is copied, so later edits to the caller's array leave sessionKey unchanged. With 10
     * bytes of data the packet is 62 bytes long.
     */
    public String encryptWithKey(byte[] data, byte[] key) throws IOException, CryptoException {
        if (data == null) {
            throw new CryptoException(TlvMessage.decode(""));
        } else if (key != null && key.length != 20) {
            throw new CryptoException(AuthSetup.decode(""));
        } else {
            RandomBytes random = new RandomBytes();
            this.iv = random.generate(16);
            this.nonce = random.generate(16);
            if (key == null) {
                this.sessionKey = random.generate(20);
            } else {
                this.sessionKey = new byte[key.length];
                System.arraycopy(key, 0, this.sessionKey, 0, key.length);
            }
            // Layout: session key (20), nonce (16), iv (16), then the data.
            byte[] packet = new byte[52 + data.length];
            System.arraycopy(this.sessionKey, 0, packet, 0, 20);
            System.arraycopy(this.nonce, 0, packet, 20, 16);
            System.arraycopy(this.iv, 0, packet, 36, 16);
            System.arraycopy(data, 0, packet, 52, data.length);
            CmsSigner signer = new CmsSigner();
            return signer.unwrapPacketToBase64(packet, this.publicKey);
        }
    }

    public byte[] decrypt(byte[] encoded) throws CryptoException {
        byte[] cipherText = Base64Util.decode(encoded);
        AesCipher cipher = new AesCipher();
        byte[] padded = cipher.decrypt(cipherText, this.nonce, this.iv);
        // The last byte is the padding count: a 32-byte result ending in 5 returns its first 27
        // bytes. Counts above 16 are rejected.
        byte padLength = padded[padded.length - 1];
        if (padLength <= 16) {
            byte[] plain = new byte[padded.length - padLength];
            System.arraycopy(padded, 0, plain, 0, padded.length - padLength);
            return plain;
        } else {
            throw new CryptoException(AuthSetup.decode(""));
        }
    }

    // Decodes from the end, XOR-ing characters alternately with two fixed keys.
    public static String xorStringChars(String text) {
        // The key depends on position counted from the end: the last char uses 92, the one before
        // it 59, and so on toward the start. Empty input returns empty, and applying the method
        // twice restores the input.
        int index = text.length();
        char[] chars = new char[index];
        index--;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 92);
            index += -1;

            if (index < 0) {
              break;
            }
            chars[index] = (char) (text.charAt(index) ^ 59);
            index--;
        }
        return new String(chars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
