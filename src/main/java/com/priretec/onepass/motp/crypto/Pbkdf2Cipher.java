/*
 * Encrypts and decrypts messages with CbcCipher, passing it the key field together with 16 bytes
 * derived from two byte arrays. encrypt and decrypt derive through deriveKey, which also replaces
 * key; encryptRaw and decryptChecked derive through pbkdf2 and use key as last set by the
 * constructor or by deriveKey. Messages are padded to a multiple of 16 with bytes equal to the pad
 * length. Decryption returns null when the result does not start with 0x30 or when its padding
 * does not match.
 */
package com.priretec.onepass.motp.crypto;

import com.priretec.onepass.motp.authnr.passcode.ui.api.PasscodeDesign;

public class Pbkdf2Cipher {
  public static final int  LENGTH_3          = 3;
  public static final int  LENGTH_12         = 12;
  public static final int  LENGTH_13         = 13;
  /**
   * These two modes are the only ones deriveKey accepts; any other mode makes it throw.
   */
  public static final int  MODE_STATIC_KEY   = 4;
  public static final int  MODE_DERIVED_KEY  = 15;
  private static final int KEY_LENGTH        = 16;

  /**
   * Set by the one-argument constructor and replaced on every successful deriveKey call.
   */
  public byte              key[];
  public int               mode;

  public Pbkdf2Cipher() {
    mode = MODE_DERIVED_KEY;
  }

  /**
   * Only the first 16 bytes are copied; a shorter array makes System.arraycopy throw
   * IndexOutOfBoundsException.
   */
  public Pbkdf2Cipher(byte[] key) {
    mode = MODE_STATIC_KEY;
    this.key = new byte[16];
    System.arraycopy(key, 0, this.key, 0, this.key.length);
  }

  public byte[] encrypt(byte[] message, byte[] proCertM, byte[] passcode) throws OtpCryptoException {
    return encrypt(message, proCertM, passcode, 1024);
  }

  public byte[] encrypt(byte[] message, byte[] proCertM, byte[] passcode, int cases) throws OtpCryptoException {
    byte keyBytes[] = deriveKey(proCertM, passcode, cases, KEY_LENGTH);
    // ckey is the same array as the key field that deriveKey has just set, so the zeroing below
    // clears the field as well.
    byte[] ckey = key;
    // pad is always 1 to 16, so an already aligned message still gets a full block: 5 bytes get 11
    // bytes of 0x0B, 32 bytes get 16 bytes of 0x10.
    int pad = KEY_LENGTH - (message.length % KEY_LENGTH);
    byte plainText[] = new byte[message.length + pad];
    System.arraycopy(message, 0, plainText, 0, message.length);
    for (int i = 0; i < pad; i++) {
      plainText[message.length + i] = (byte) pad;
    }
    CbcCipher cipher = new CbcCipher();
    byte[] ret = cipher.encrypt(plainText, ckey, keyBytes);

    OtpDebugLog.logDebug(PasscodeDesign.unscramble("") + cases);

    for (int i = 0; i < keyBytes.length; ++i) {
      keyBytes[i] = 0; // 정보 파기.
    }
    for (int i = 0; i < ckey.length; ++i) {
      ckey[i] = 0; // 정보 파기.
    }
    // The caller's passcode array is wiped in place and cannot be reused after this returns.
    for (int i = 0; i < passcode.length; ++i) {
      passcode[i] = 0; // 정보 파기.
    }

    OtpDebugLog.logData(Sha1Digest.unscramble(""), keyBytes);
    OtpDebugLog.logData(PasscodeDesign.unscramble(""), ckey);
    OtpDebugLog.logData(Sha1Digest.unscramble(""), passcode);
    OtpDebugLog.logDebug(PasscodeDesign.unscramble("") + 0);

    return ret;
  }

  public byte[] encryptDefault(byte[] message, byte[] proCertM, byte[] passcode) throws OtpCryptoException {
    return encryptRaw(message, proCertM, passcode, 1024);
  }

  public byte[] encryptRaw(byte[] message, byte[] proCertM, byte[] passcode, int cases) throws OtpCryptoException {
    // Here proCertM keys the HMAC and passcode is the salt, and nothing is zeroed afterwards.
    byte keyBytes[] = pbkdf2(proCertM, passcode, cases, KEY_LENGTH);
    byte[] ckey = key;
    int pad = KEY_LENGTH - (message.length % KEY_LENGTH);
    byte plainText[] = new byte[message.length + pad];
    System.arraycopy(message, 0, plainText, 0, message.length);
    for (int i = 0; i < pad; i++) {
      plainText[message.length + i] = (byte) pad;
    }
    CbcCipher cipher = new CbcCipher();
    return cipher.encrypt(plainText, ckey, keyBytes);
  }

  public byte[] decrypt(byte[] ciphered, byte[] prccd, byte[] passcode, int cases) throws OtpCryptoException {
    byte[] keyBytes = deriveKey(prccd, passcode, cases, KEY_LENGTH);
    byte[] ckey = key;
    CbcCipher cipher = new CbcCipher();
    byte[] ret = cipher.decrypt(ciphered, ckey, keyBytes);
    // The last byte gives the pad length, which is checked against the trailing bytes before they
    // are stripped.
    int pad = (ret[ret.length - 1] & 0xff);
    if (ret[0] == 0x30) {
      ;
    } else {
      return null;
    }
    for (int i = 0; i < pad; i++) {
      if (ret[ret.length - 1 - i] != (byte) pad) {
        return null;
      }
    }
    byte trueMessage[] = new byte[ret.length - pad];
    System.arraycopy(ret, 0, trueMessage, 0, trueMessage.length);
    return trueMessage;
  }

  public byte[] decryptChecked(byte[] ciphered, byte[] prccd, byte[] passcode, int cases) throws OtpCryptoException {
    OtpDebugLog.logData(PasscodeDesign.unscramble(""), ciphered);
    OtpDebugLog.logData(Sha1Digest.unscramble(""), prccd);
    OtpDebugLog.logDebug(Sha1Digest.unscramble("") + cases);

    byte[] keyBytes = pbkdf2(prccd, passcode, cases, KEY_LENGTH);
    byte[] ckey = key;
    CbcCipher cipher = new CbcCipher();
    byte[] ret = cipher.decrypt(ciphered, ckey, keyBytes);

    int pad = (ret[ret.length - 1] & 0xff);
    if (ret[0] == 0x30) {
      ;
    } else {
      OtpDebugLog.logMessage(PasscodeDesign.unscramble(""), Sha1Digest.unscramble(""));
      return null;
    }
    for (int i = 0; i < pad; i++) {
      if (ret[ret.length - 1 - i] != (byte) pad) {
        OtpDebugLog.logMessage(PasscodeDesign.unscramble(""), Sha1Digest.unscramble(""));
        return null;
      }
    }
    byte trueMessage[] = new byte[ret.length - pad];
    System.arraycopy(ret, 0, trueMessage, 0, trueMessage.length);
    return trueMessage;
  }

  /**
   * Each 20-byte block i is U1 = HMAC(salts || big-endian i) XORed with U2 through Ucases, where
   * each U is the HMAC of the one before and password keys every HMAC; blocks are concatenated
   * until length bytes are filled.
   */
  public byte[] pbkdf2(byte[] password, byte[] salts, int cases, int length) throws OtpCryptoException {
    int hlen = 20; // HMAC-SHA1 output size
    byte ret[] = new byte[length];
    byte t[] = new byte[hlen];
    int l = 1;
    int currentLoc = 0;
    while (length > 0) {
      byte feed[] = new byte[4];
      feed[0] = (byte) (l >>> 24);
      feed[1] = (byte) (l >>> 16);
      feed[2] = (byte) (l >>> 8);
      feed[3] = (byte) l++;

      HmacSha1 hmacsha1 = new HmacSha1(password);
      hmacsha1.update(salts);
      hmacsha1.update(feed);
      byte u[] = hmacsha1.doFinal();
      System.arraycopy(u, 0, t, 0, hlen);

      // cases counts the HMAC rounds per block, so a value of 1 or less keeps U1 alone.
      for (int i = 2; i <= cases; i++) {
        hmacsha1 = new HmacSha1(password);
        hmacsha1.update(u);
        byte temp[] = hmacsha1.doFinal();
        System.arraycopy(temp, 0, u, 0, hlen);
        for (int k = 0; k < hlen; k++) {
          t[k] ^= u[k];
        }
      }
      // The last block is cut to the bytes still needed: for length 16 only block 1 runs and its
      // first 16 bytes are kept, and for length 45 the blocks give 20, 20 and 5 bytes.
      if (length < hlen) {
        System.arraycopy(t, 0, ret, currentLoc, length);
        currentLoc += length;
        length = 0;
      } else {
        System.arraycopy(t, 0, ret, currentLoc, hlen);
        length -= hlen;
        currentLoc += hlen;
      }
    }
    return ret;
  }

  /**
   * Hashes hash || initialKeySeed with SHA-1, then rehashes the result until iteration digests
   * have been taken in all, and returns its first keySize bytes.
   */
  public byte[] deriveKey(byte[] hash, byte[] initialKeySeed, int iteration, int keySize) throws OtpCryptoException {
    OtpDebugLog.logDebug(Sha1Digest.unscramble(""));
    OtpDebugLog.logData(PasscodeDesign.unscramble(""), hash);
    OtpDebugLog.logDebug(Sha1Digest.unscramble("") + iteration);

    // A keySize above 20 cannot be cut from one SHA-1 result, so it is rejected in both modes.
    if (keySize > 20 && mode == MODE_STATIC_KEY || keySize > 20 && mode == MODE_DERIVED_KEY) { throw new OtpCryptoException(
        PasscodeDesign.unscramble("")); }

    byte[] keyBytes;
    if (mode == Pbkdf2Cipher.MODE_STATIC_KEY || mode == MODE_DERIVED_KEY) {
      byte feed[] = new byte[hash.length + initialKeySeed.length];
      System.arraycopy(hash, 0, feed, 0, hash.length);
      System.arraycopy(initialKeySeed, 0, feed, hash.length, initialKeySeed.length);
      Sha1Digest sha1 = new Sha1Digest();
      byte r[] = sha1.digest(feed);
      // With iteration 1024 this loop adds 1023 digests to the first one; an iteration of 0 or 1
      // leaves the single digest.
      for (int i = 1; i < iteration; i++) {
        r = sha1.digest(r);
      }
      keyBytes = new byte[keySize];
      System.arraycopy(r, 0, keyBytes, 0, keySize);
      if (mode == MODE_STATIC_KEY) {
        key = new byte[16];
        System.arraycopy(PasscodeDesign.unscramble("").getBytes(), 0, key, 0, 16);
      }
      else if (mode == MODE_DERIVED_KEY) {
        // Derived mode hashes bytes 16 to 19 of the final digest and keeps the first 16 bytes of
        // that hash as key; with keySize 16 these bytes lie just past the returned ones.
        byte lastIV[] = new byte[4];
        System.arraycopy(r, 16, lastIV, 0, 4);
        byte derivedIV[] = sha1.digest(lastIV);
        key = new byte[16];
        System.arraycopy(derivedIV, 0, key, 0, 16);
      }
      else {
        throw new OtpCryptoException(Sha1Digest.unscramble(""));
      }
    }
    else {
      throw new OtpCryptoException(Sha1Digest.unscramble(""));
    }
    OtpDebugLog.logDebug(PasscodeDesign.unscramble(""));
    return keyBytes;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

}
