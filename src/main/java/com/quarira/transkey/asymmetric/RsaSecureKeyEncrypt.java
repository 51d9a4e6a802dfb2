/*
 * Encrypts data with a public key supplied as Base64 X.509 text and builds the framed secure-key
 * string used by the transkey layer. buildSecureKeyBlock produces the same layout as the ECC
 * variant: a padded length field, the ciphertext text, random filler up to 256 characters, a
 * padded card-length field and the card number. encryptSecureKey then appends a separately
 * encrypted, formatted Base64 copy of plainByte to that block. Both public methods use rsaEncrypt,
 * which parses the key again on every call. Every caught exception is printed and turned into a
 * null return.
 */
package com.quarira.transkey.asymmetric;

import android.util.Base64;

import com.quarira.transkey.StringDecoder;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaSecureKeyEncrypt {
   private static String tag = "TransKeyRSA";

   // Layout: key length field, encrypted key, random filler up to 256 chars, card length field, card number
   public static String buildSecureKeyBlock(String publicKeyStr, String cardNumber, byte[] secureKeyByte) {
      String prefixSecureKeyHeader = null;
      try {
         // The key is parsed and the cipher built inside rsaEncrypt; any failure there lands in
         // one of the catch blocks below.
         byte[] rsaEncryptedByte = rsaEncrypt(publicKeyStr, secureKeyByte);
         String rsaEncryptedBase64 = String.format(StringDecoder.decode(""), Base64.encodeToString(rsaEncryptedByte, Base64.DEFAULT));
         // This removal uses the decoder from the sha package rather than the one used for the
         // format string.
         String rsaEncrypted = rsaEncryptedBase64.replace(com.quarira.transkey.sha.StringDecoder.decode(""), "");
         int max = 256;
         int i = rsaEncrypted.length();
         // For example, a 172-character ciphertext text leaves 84 filler characters; a negative
         // count gives empty filler.
         int pre = max - i;
         String pre_str = RsaSecureKeyEncrypt.randomString(pre);
         String secure_size = String.valueOf(rsaEncrypted.length());
         String card_size = String.valueOf(cardNumber.length());
         int secure_size_prefix = secure_size.length();
         int card_size_prefix = card_size.length();
         int prefix = 0;
         // Left-pads the ciphertext length once for each digit it falls short of four; for
         // example, 172 gets one prefix.
         while (prefix < 4 - secure_size_prefix) {
            StringBuilder secureSizeBuilder = new StringBuilder();
            secure_size = secureSizeBuilder.insert(0, StringDecoder.decode("")).append(secure_size).toString();
            prefix++;
         }
         int prefix2 = 0;
         // Pads the card-number length the same way, using the sha package's decoder for the pad
         // string.
         while (prefix2 < 4 - card_size_prefix) {
            StringBuilder cardSizeBuilder = new StringBuilder();
            card_size = cardSizeBuilder.insert(0, com.quarira.transkey.sha.StringDecoder.decode("")).append(card_size).toString();
            prefix2++;
         }
         // Field order: key length, ciphertext, filler, card length, card number.
         prefixSecureKeyHeader = new StringBuilder(secure_size).append(rsaEncrypted).append(pre_str).append(card_size).append(cardNumber).toString();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         return null;
      } catch (InvalidKeySpecException e2) {
         e2.printStackTrace();
         return null;
      } catch (NoSuchPaddingException e3) {
         e3.printStackTrace();
         return null;
      } catch (InvalidKeyException e4) {
         e4.printStackTrace();
         return null;
      } catch (Exception e5) {
         e5.printStackTrace();
         return null;
      }
      // This removal runs over the whole assembled string, including the filler and the card
      // number, not just the ciphertext.
      return prefixSecureKeyHeader.replace(StringDecoder.decode(""), "");
   }

   /**
    * Each character is a random lowercase letter 'a'–'z' or a digit 0–9, decided by a coin flip; a
    * length of zero or less returns "".
    */
   private static String randomString(int length) {
      SecureRandomSource randomSource = SecureRandomSource.getInstance();
      StringBuffer randomTxt = new StringBuffer();
      int i = 0;
      while (i < length) {
         int letter = 97;
         if (randomSource.nextBoolean()) {
            letter += randomSource.nextInt(26);
            randomTxt.append((char) letter);
         } else {
            int digit = randomSource.nextInt(10);
            randomTxt.append(digit);
         }
         i++;
      }
      return randomTxt.toString();
   }

   /**
    * Encrypts secureKeyByte and plainByte separately under the same public key; the result is the
    * framed secure-key block followed by the formatted Base64 of the second ciphertext, with a
    * decoded substring then removed from the whole result.
    */
   public static String encryptSecureKey(String publicKeyStr, String cardNumber, byte[] secureKeyByte, byte[] plainByte) {
      try {
         return prefixEncoded(buildSecureKeyBlock(publicKeyStr, cardNumber, secureKeyByte), rsaEncrypt(publicKeyStr, plainByte)).replace(com.quarira.transkey.sha.StringDecoder.decode(""), "");
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         return null;
      } catch (InvalidKeySpecException e2) {
         e2.printStackTrace();
         return null;
      } catch (NoSuchPaddingException e3) {
         e3.printStackTrace();
         return null;
      } catch (InvalidKeyException e4) {
         e4.printStackTrace();
         return null;
      } catch (Exception e5) {
         e5.printStackTrace();
         return null;
      }
   }

   private static String prefixEncoded(String signedStr, byte[] encryptedByte) {
      // The ciphertext is Base64-encoded and passed through a decoded format string before being
      // appended after signedStr.
      String encryptedBase64 = String.format(StringDecoder.decode(""), Base64.encodeToString(encryptedByte, Base64.DEFAULT));
      return new StringBuilder().insert(0, signedStr).append(encryptedBase64).toString();
   }

   /**
    * Uses single-argument getInstance calls, so the JCA's provider order picks the implementation;
    * the whole input is encrypted in one doFinal call.
    */
   private static byte[] rsaEncrypt(String publicKeyStr, byte[] transkey) throws Exception {
      PublicKey publicKey = KeyFactory.getInstance(StringDecoder.decode("")).generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT)));
      Cipher cipher = Cipher.getInstance(com.quarira.transkey.sha.StringDecoder.decode(""));
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      return cipher.doFinal(transkey);
   }
}
