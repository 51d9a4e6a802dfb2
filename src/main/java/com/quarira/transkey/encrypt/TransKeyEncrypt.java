/*
 * Encrypts each typed character as its own 16-byte block with a TransKeyCipher keyed by the
 * caller's key, and exposes static entry points that hand off to the ECC and RSA helpers. encrypt
 * classifies each character into keypad type 5, 6 or 9 and builds a block of type+1, the key's
 * position+1, and 14 random bytes. It encrypts each block and concatenates the results into
 * cipherBytes. From that hex it derives three forms: plain block hex, keyed digest plus hex, and a
 * form padded with random dummy blocks to 32 and prefixed with a second digest. All working state
 * is held in instance fields, and clear() resets them at the start of each call, so one instance
 * should run one call at a time.
 */
package com.quarira.transkey.encrypt;

import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.SecureKeyHelper;
import com.quarira.transkey.asymmetric.EccSecureKeyEncrypt;
import com.quarira.transkey.asymmetric.RsaSecureKeyEncrypt;
import com.quarira.transkey.sha.DigestHelper;
import com.quarira.transkey.util.TransKeyHttpConnection;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TransKeyEncrypt {

   /**
    * encodingType values that select which of the three hex forms encrypt returns.
    */
   public static final int ENCODING_CIPHER = 1;
   public static final int ENCODING_CIPHER_EX = 2;
   public static final int ENCODING_CIPHER_EX_WITHPADDING = 3;
   /**
    * Codes stored in lastError and read through getLastError; 0 means no error.
    */
   public static final int ERR_MTKENCRYPT_CREATESECURERANDOM = -3;
   public static final int ERR_MTKENCRYPT_ENCRYPT = -4;
   public static final int ERR_MTKENCRYPT_INVALIDENCODINGTYPE = -2;
   public static final int ERR_MTKENCRYPT_INVALIDPLAIN = -1;
   public static final int ERR_MTKENCRYPT_NORMAL = 0;
   /**
    * Keypad types returned by classifyKey; encrypt writes type+1 into block byte 0, giving 6, 7 or
    * 10.
    */
   public static final int QWERTY_LOWER_KEYPAD_TYPE = 5;
   public static final int QWERTY_UPPER_KEYPAD_TYPE = 6;
   public static final int SYMBOL_KEYPAD_TYPE = 9;
   /**
    * combinedHex is the first digest followed by firstHex; encryptedHex ends up as the second
    * digest, firstHex and the dummy blocks.
    */
   private String combinedHex;
   /**
    * The 16-byte plaintext buffer reused for each block: byte 0 is the type, byte 1 the index,
    * bytes 2–15 random.
    */
   private byte[] block;
   /**
    * The number of character blocks encrypted so far; it is used to size the growing cipherBytes
    * array.
    */
   private int blockCount;
   private byte[] cipherBytes;
   private String encryptedHex;
   private String firstHex;
   private int lastError;
   private byte[] randomBytes;
   private static int[] lowerKeys = {};
   private static int[] upperKeys = {};
   private static int[] symbolKeys = {};
   private final String version;

   /**
    * The default is 9 (symbol); the first pattern gives 5, and only if that fails is the second
    * tried for 6, so a character matching both is classed as 5.
    */
   private int classifyKey(char c) {
      byte type = 9;
      String s = String.valueOf(c);
      if (s.matches(TransKeyHttpConnection.decodeString(""))) {
         type = 5;
      } else if (s.matches(RecycleUtils.decodeString(""))) {
         type = 6;
      }
      return type;
   }

   /**
    * The buffers are sized here: 14 random bytes plus 2 header bytes fill one 16-byte block.
    */
   public TransKeyEncrypt() {
      this.cipherBytes = null;
      this.blockCount = ERR_MTKENCRYPT_NORMAL;
      this.randomBytes = new byte[14];
      this.block = new byte[16];
      this.version = "";
      clear();
   }

   public String encrypt(char[] plain, byte[] key, int encodingType) {
      clear();
      // A null or empty input sets error -1 and returns before any cipher is created.
      if (plain == null || plain.length < 1) {
         this.lastError = -1;
         return null;
      }
      TransKeyCipher cipher = new TransKeyCipher();
      cipher.setSecureKey(key);
      char[] keyArray = plain;
      int i = ERR_MTKENCRYPT_NORMAL;
      int len = keyArray.length;
      while (i < len) {
         int keyType = ERR_MTKENCRYPT_NORMAL;
         char ch = keyArray[i];
         int type = classifyKey(ch);
         // Block layout: [keypad type + 1, key index + 1, 14 random bytes]
         switch (type) {
            case QWERTY_LOWER_KEYPAD_TYPE /* 5 */:
               keyType = type + 1;
               byte[] lowerBlock = this.block;
               lowerBlock[ERR_MTKENCRYPT_NORMAL] = (byte) keyType;
               // indexOf returns 0 both for a match at the first position and for no match, so
               // both cases store 1 here.
               int lowerIndex = indexOf(lowerKeys, TransKeyCipher.ENC_WORD(ch)) + 1;
               this.block[1] = (byte) lowerIndex;
               break;
            case QWERTY_UPPER_KEYPAD_TYPE /* 6 */:
               keyType = type + 1;
               byte[] upperBlock = this.block;
               upperBlock[ERR_MTKENCRYPT_NORMAL] = (byte) keyType;
               int upperIndex = indexOf(upperKeys, TransKeyCipher.ENC_WORD(ch)) + 1;
               this.block[1] = (byte) upperIndex;
               break;
            case SYMBOL_KEYPAD_TYPE /* 9 */:
               keyType = type + 1;
               byte[] symbolBlock = this.block;
               symbolBlock[ERR_MTKENCRYPT_NORMAL] = (byte) keyType;
               int symbolIndex = indexOf(symbolKeys, TransKeyCipher.ENC_WORD(ch)) + 1;
               this.block[1] = (byte) symbolIndex;
               break;
         }
         try {
            // Fills bytes 2–15 with fresh random bytes; if the named algorithm is unavailable, a
            // default SecureRandom is used instead, while any other failure aborts with error -3.
            SecureRandom sr = SecureRandom.getInstance(TransKeyHttpConnection.decodeString(""));
            sr.nextBytes(this.randomBytes);
            System.arraycopy(this.randomBytes, ERR_MTKENCRYPT_NORMAL, this.block, 2, this.randomBytes.length);
         } catch (NoSuchAlgorithmException e) {
            SecureRandom fallback = new SecureRandom();
            byte[] fallbackBytes = new byte[14];
            fallback.nextBytes(fallbackBytes);
            System.arraycopy(fallbackBytes, ERR_MTKENCRYPT_NORMAL, this.block, 2, fallbackBytes.length);
            e.printStackTrace();
         } catch (Exception e2) {
            this.lastError = -3;
            e2.printStackTrace();
            return null;
         }
         // A new array replaces the filled one so the buffer is not reused between characters.
         this.randomBytes = new byte[14];
         // A space overrides the classification after the random fill: the block becomes [6, 37,
         // 14 random bytes].
         if (ch == ' ') {
            this.block[ERR_MTKENCRYPT_NORMAL] = QWERTY_UPPER_KEYPAD_TYPE;
            this.block[1] = 37;
         }
         try {
            byte[] encryptByte = cipher.encryptData(this.block, 16);
            // The new array is sized (blockCount+1)*16; for example, the third character copies 32
            // existing bytes and appends 16 to make 48. This sizing relies on each encryptData
            // result being 16 bytes.
            if (this.blockCount > 0) {
               int pos = this.blockCount + 1;
               byte[] combined = new byte[pos * 16];
               System.arraycopy(this.cipherBytes, ERR_MTKENCRYPT_NORMAL, combined, ERR_MTKENCRYPT_NORMAL, this.cipherBytes.length);
               System.arraycopy(encryptByte, ERR_MTKENCRYPT_NORMAL, combined, this.cipherBytes.length, encryptByte.length);
               this.cipherBytes = combined;
            } else {
               this.cipherBytes = encryptByte;
            }
            this.blockCount += ENCODING_CIPHER;
            // i advances only after a successful encryption; a failure sets error -4 and returns
            // null.
            i += ENCODING_CIPHER;
         } catch (Exception e3) {
            this.lastError = -4;
            e3.printStackTrace();
            return null;
         }
      }
      // The block is zeroed, so each dummy block carries 0 in its type and index bytes, followed
      // by random bytes.
      this.block = new byte[16];
      this.firstHex = SecureKeyHelper.asHexString(this.cipherBytes);
      this.encryptedHex = this.firstHex;
      // A keyed digest over the lowercase hex of the character blocks, truncated to 16 and
      // rendered as hex, becomes the prefix for combinedHex.
      String nonce = TransKeyCipher.asHexString(DigestHelper.digest(this.encryptedHex.toLowerCase(), key, 16));
      StringBuilder nonceBuilder = new StringBuilder();
      String noncePrefix = nonceBuilder.insert(ERR_MTKENCRYPT_NORMAL, nonce).toString();
      this.combinedHex = new StringBuilder(String.valueOf(noncePrefix)).append(this.firstHex).toString();
      // Append random dummy blocks until 32 blocks are present
      int j = ERR_MTKENCRYPT_NORMAL;
      // Adds 32 minus the input length dummy blocks; for example, 5 characters get 27, and 32 or
      // more characters get none.
      while (j < 32 - plain.length) {
         try {
            SecureRandom sr2 = SecureRandom.getInstance(RecycleUtils.decodeString(""));
            sr2.nextBytes(this.randomBytes);
            System.arraycopy(this.randomBytes, ERR_MTKENCRYPT_NORMAL, this.block, 2, this.randomBytes.length);
         } catch (NoSuchAlgorithmException e4) {
            SecureRandom paddingFallback = new SecureRandom();
            byte[] paddingFallbackBytes = new byte[14];
            paddingFallback.nextBytes(paddingFallbackBytes);
            System.arraycopy(paddingFallbackBytes, ERR_MTKENCRYPT_NORMAL, this.block, 2, paddingFallbackBytes.length);
            e4.printStackTrace();
         } catch (Exception e5) {
            this.lastError = -3;
            e5.printStackTrace();
            return null;
         }
         this.randomBytes = new byte[14];
         // Unlike the loop above, this call is outside a try block, so an exception here
         // propagates to the caller and does not set lastError.
         byte[] encryptByte2 = cipher.encryptData(this.block, 16);
         String oneTimeHex = toHex(encryptByte2);
         StringBuilder paddedBuilder = new StringBuilder();
         String paddedPrefix = paddedBuilder.insert(0, this.encryptedHex).toString();
         this.encryptedHex = new StringBuilder(String.valueOf(paddedPrefix)).append(oneTimeHex).toString();
         j += ENCODING_CIPHER;
      }
      this.block = new byte[16];
      // The second digest covers firstHex plus every dummy block and is prepended to form the
      // padded output.
      String lastDigetStr = TransKeyCipher.asHexString(DigestHelper.digest(this.encryptedHex.toLowerCase(), key, 16));
      StringBuilder digestBuilder = new StringBuilder();
      String digestPrefix = digestBuilder.insert(0, lastDigetStr).toString();
      this.encryptedHex = new StringBuilder(String.valueOf(digestPrefix)).append(this.encryptedHex).toString();
      // All three forms have already been computed; encodingType only chooses which one to return,
      // and any other value sets -2 and returns null.
      if (encodingType == ENCODING_CIPHER) {
         return this.firstHex;
      }
      if (encodingType == 2) {
         return this.combinedHex;
      }
      if (encodingType == 3) {
         return this.encryptedHex;
      }
      this.lastError = -2;
      return null;
   }

   /**
    * Resets results and the error code; block and randomBytes are not touched here.
    */
   public void clear() {
      this.lastError = ERR_MTKENCRYPT_NORMAL;
      this.cipherBytes = null;
      this.blockCount = ERR_MTKENCRYPT_NORMAL;
      this.firstHex = null;
      this.combinedHex = null;
      this.encryptedHex = null;
   }

   /**
    * Returns "" directly rather than reading the version field.
    */
   public String getVersion() {
      return "";
   }

   /**
    * Delegates to the ECC helper; it returns null on any failure.
    */
   public static String encryptSecureKeyByECC(String publicKeyStr, String cardNumber, byte[] secureKeyByte) {
      return EccSecureKeyEncrypt.encryptSecureKey(publicKeyStr, cardNumber, secureKeyByte);
   }

   /**
    * Produces the framed secure-key block followed by an encrypted copy of plainByte.
    */
   public static String encryptSecureKeyByRSA(String publicKeyStr, String cardNumber, byte[] secureKeyByte, byte[] plainByte) {
      return RsaSecureKeyEncrypt.encryptSecureKey(publicKeyStr, cardNumber, secureKeyByte, plainByte);
   }

   /**
    * Produces only the framed secure-key block, with no second ciphertext.
    */
   public static String encryptSecureKeyByRSA(String publicKeyStr, String cardNumber, byte[] transkeyByte) {
      return RsaSecureKeyEncrypt.buildSecureKeyBlock(publicKeyStr, cardNumber, transkeyByte);
   }

   /**
    * Returns null for null or empty input. Each byte is masked with 255 to 0–255, its hex is
    * prefixed with a decoded string, and the last two characters are kept, so one-digit values
    * take their leading character from that prefix.
    */
   private static String toHex(byte[] input) {
      String hex = null;
      int index = ERR_MTKENCRYPT_NORMAL;
      if ((input != null) && !(input.length == 0)) {
         StringBuffer hexBuffer = new StringBuffer(input.length * 2);
         for (index = 0; index < input.length; index = index + 1) {
            String padded = new StringBuilder().insert(0, TransKeyHttpConnection.decodeString(""))
                  .append(Integer.toHexString(input[index] & 255)).toString();
            hexBuffer.append(padded.substring(padded.length() - 2));
         }
         hex = hexBuffer.toString();
      }
      return hex;
   }

   /**
    * Holds the code from the most recent encrypt call; clear() sets it back to 0.
    */
   public int getLastError() {
      return this.lastError;
   }

   /**
    * Returns the position of the first element equal to value, or 0 when there is none; index and
    * i always move together.
    */
   private int indexOf(int[] keys, int value) {
      int index = ERR_MTKENCRYPT_NORMAL;
      int i = ERR_MTKENCRYPT_NORMAL;
      while (i < keys.length) {
         if (keys[i] == value) {
            return index;
         }
         i += ENCODING_CIPHER;
         index++;
      }
      return 0;
   }
}
