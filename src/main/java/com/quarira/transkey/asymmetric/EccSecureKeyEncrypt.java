/*
 * Encrypts a secure-key byte array with a public key given as Base64 X.509 text and packs the
 * result, together with a card number, into one string. The ciphertext is Base64-encoded, passed
 * through a decoded format string, and has a decoded substring removed. The result is then framed
 * as a padded length field, the ciphertext text, random letters and digits filling out to 256
 * characters, a padded card-length field and the card number. Any exception is printed and logged,
 * and the method returns null.
 */
package com.quarira.transkey.asymmetric;

import android.util.Base64;

import com.quarira.transkey.StringDecoder;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class EccSecureKeyEncrypt {
   private static final String blank = "";

   static {
      // Position 1 puts this provider first in the JCA search order; it is registered once, when
      // the class loads, before any encryption call.
      Security.insertProviderAt(new BouncyCastleProvider(), 1);
   }

   // Layout: key length field, encrypted key, random filler up to 256 chars, card length field, card number
   public static String encryptSecureKey(String publicKeyStr, String cardNumber, byte[] secureKeyByte) {
      try {
         // The key text is Base64-decoded into X.509 SubjectPublicKeyInfo bytes; the key algorithm
         // and provider names both come from StringDecoder.
         PublicKey pubKey = KeyFactory.getInstance(StringDecoder.decode(""), StringDecoder.decode("")).generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT)));
         Cipher cipher = Cipher.getInstance(StringDecoder.decode(""), StringDecoder.decode(""));
         cipher.init(Cipher.ENCRYPT_MODE, pubKey);
         byte[] encrypted = cipher.doFinal(secureKeyByte);
         String base64Str = String.format(StringDecoder.decode(""), Base64.encodeToString(encrypted, Base64.DEFAULT));
         String secureKey = base64Str.replace(StringDecoder.decode(""), "");
         int max = 256;
         int i = secureKey.length();
         // For example, a 180-character key text leaves 76 filler characters; a text longer than
         // 256 gives a negative count, and randomString then returns an empty string.
         int pre = max - i;
         String pre_str = randomString(pre);
         String keySize = String.valueOf(secureKey.length());
         String serialSize = String.valueOf(cardNumber.length());
         int secure_size_prefix = keySize.length();
         int card_size_prefix = serialSize.length();
         int prefix = 0;
         // Prepends the decoded pad string once for each digit the length falls short of four; for
         // example, "180" has three digits, so this loop runs once.
         while (prefix < 4 - secure_size_prefix) {
            StringBuilder keySizeBuilder = new StringBuilder();
            keySize = keySizeBuilder.insert(0, StringDecoder.decode("")).append(keySize).toString();
            prefix++;
         }
         int prefix2 = 0;
         // Same padding for the card-number length; for example, a 16-digit card gives "16", which
         // is padded twice.
         while (prefix2 < 4 - card_size_prefix) {
            StringBuilder serialSizeBuilder = new StringBuilder();
            serialSize = serialSizeBuilder.insert(0, StringDecoder.decode("")).append(serialSize).toString();
            prefix2++;
         }
         // When the key text is 256 characters or fewer, the card-length field always starts 256
         // characters after the end of the key-length field.
         return new StringBuilder(keySize).append(secureKey).append(pre_str).append(serialSize).append(cardNumber).toString();
      } catch (Exception e) {
         e.printStackTrace();
         DebugLogger.debug("", new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString());
      }
      // Reached only after an exception has been caught and logged.
      return null;
   }

   /**
    * Each character is independently a lowercase letter (97 plus 0–25, so 'a'–'z') or a digit 0–9,
    * chosen by a random coin flip; a length of zero or less yields "".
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
}
