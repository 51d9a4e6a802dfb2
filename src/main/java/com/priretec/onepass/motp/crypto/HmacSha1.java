/*
 * Computes a keyed SHA-1 MAC: the constructor starts the inner digest with the key XOR 0x36,
 * update appends message bytes to it, and doFinal closes it and hashes the key XOR 0x5c followed
 * by the 20-byte inner result.
 */
package com.priretec.onepass.motp.crypto;

public class HmacSha1 {
  public static final int BLOCK_SIZE = 64; // size in bytes
  Sha1Digest digest;
  public byte key[];
  public int  keyLength;

  public HmacSha1(byte keybytes[]) {
    key = new byte[BLOCK_SIZE];
    // Keys longer than 64 bytes keep only their first 64, and shorter keys stay zero-filled up to
    // 64.
    keyLength = keybytes.length > BLOCK_SIZE? BLOCK_SIZE : keybytes.length;
    System.arraycopy(keybytes, 0, key, 0, keyLength);

    byte ipad[] = new byte[BLOCK_SIZE];
    for (int i = 0; i < BLOCK_SIZE; i++) {
      ipad[i] = (byte) (key[i] ^ 0x36);
    }
    digest = new Sha1Digest();
    digest.update(ipad, 0, BLOCK_SIZE);
  }

  public void update(byte[] message) {
    digest.update(message, 0, message.length);
  }

  public byte[] doFinal() {
    byte first[] = new byte[20];

    // inner hash = H((K XOR ipad) + message)
    digest.writeDigest(first, 0);

    // outer hash = H((K XOR opad) + inner hash)
    byte opad[] = new byte[BLOCK_SIZE];
    for (int i = 0; i < BLOCK_SIZE; i++) {
      opad[i] = (byte) (key[i] ^ 0x5c);
    }
    Sha1Digest newDigest = new Sha1Digest();
    newDigest.update(opad, 0, opad.length);
    newDigest.update(first, 0, first.length);
    byte result[] = new byte[20];

    newDigest.writeDigest(result, 0);
    return result;
  }
}
