/*
 * Builds numeric one-time passwords by truncating an HMAC of a counter or message to a
 * non-negative 31-bit integer, reducing it by a digit-count modulus and left-padding it. It also
 * checks and unpacks numeric codes made of a two-digit tag, a body and a two-digit checksum
 * trailer. verifyCheckDigits and verifyEncryptedCode validate such codes, and decodeCode repeats
 * both checks, unmasks the body against a second string and converts the result to bytes. The
 * cipher helpers derive or take a key and run a cipher with an IV that getIv rebuilds on every
 * call from constant material.
 */
package com.priretec.onepass.motp.crypto;

import android.util.Base64;

import com.priretec.onepass.c.CryptoProvider;
import com.priretec.onepass.motp.api.SmartOTPManager;
import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.common.OtpCommonException;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OtpCrypto {
    static final int DEFAULT_SHIFT = -17;
    /**
     * Indexed directly by the requested digit count in generateHotp and generateOtp, so digits
     * must be a valid index; the element is the modulus the truncated value is reduced by.
     */
    private static final int[] DIGIT_MODULI = {};
    static final int NONE = 0;
    private static final String PREFIX = FingerprintDesign.decodeString("");
    /**
     * Maps a digit 0-9 to the value luhnCheckDigit adds for the rightmost digit and every second
     * digit after it.
     */
    private static final int[] LUHN_WEIGHTS = {};

    /**
     * Reads the lowest `digits` decimal digits from right to left, weighting every other one (j
     * toggles 1, 0, 1, ...), and returns what brings the sum to a multiple of ten: a sum of 23
     * gives 7, a sum of 30 gives 0.
     */
    private static int luhnCheckDigit(long number, int digits) {
        int sum = 0;
        int j = 1;
        while (digits > 0) {
            digits--;
            int k = (int) (number % 10L);
            number /= 10;
            if (j != 0)
                k = LUHN_WEIGHTS[k];
            sum += k;
            j ^= 1;
        }
        int k = sum % 10;
        if (k > 0)
            return 10 - k;
        return k;
    }

    /**
     * Falls back to the second MAC name only when the first is not available; an
     * InvalidKeyException from init, or a missing fallback algorithm, reaches the caller.
     */
    private static byte[] hmac(byte[] key,
            byte[] data) throws NoSuchAlgorithmException,
            InvalidKeyException {
        Mac mac;
        try {
            mac = Mac.getInstance(SmartOTPManager.decodeString(""));
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            mac = Mac.getInstance(FingerprintDesign.decodeString(""));
        }
        mac.init(new SecretKeySpec(key, SmartOTPManager.decodeString("")));
        return mac.doFinal(data);
    }

    public static String generateHotp(byte[] key, long counter,
            int digits) throws NoSuchAlgorithmException, InvalidKeyException {
        // counter as 8 big-endian bytes
        byte[] buf = new byte[8];
        // Counter 258 (0x102) ends as buf[6] = 1, buf[7] = 2 and zeros elsewhere; all eight bytes
        // are written, so a negative counter encodes as its two's-complement bytes.
        long value = counter;
        for (int i = 7; i >= 0; i--) {
            buf[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        byte[] hash = hmac(key, buf);
        // The low nibble of the last hash byte gives an offset from 0 to 15.
        int k = hash[(hash.length - 1)] & 0xF;

        // For any hash longer than four bytes the offset becomes 0, so the window is the first
        // four hash bytes.
        if (hash.length - 4 > 0)
            k = 0;
        // Big-endian int from the window with the top bit masked so it is non-negative: 0x9A 0x12
        // 0x34 0x56 gives 0x1A123456.
        int m = (hash[k] & 0x7F) << 24
                | (hash[(k + 1)] & 0xFF) << 16
                | (hash[(k + 2)] & 0xFF) << 8
                | hash[(k + 3)] & 0xFF;
        int n = m % DIGIT_MODULI[digits];
        // The remainder can have fewer decimal digits than requested, so the loop prepends the pad
        // string until the length reaches digits.
        String otp = Integer.toString(n);
        while (otp.length() < digits) {
            StringBuilder localStringBuilder = new StringBuilder();
            otp = localStringBuilder.insert(0, FingerprintDesign.decodeString("")).append(otp)
                    .toString();
        }
        return otp;
    }

    /**
     * Same truncation as generateHotp, but the MAC comes from CryptoProvider over the message's
     * platform-charset bytes. Either SHA-1 or the provider's other hmac is used, depending on the
     * hash algorithm configured on the SmartOTPManager singleton.
     */
    public static String generateOtp(byte[] paramArrayOfByte, String message, int digits) throws NoSuchAlgorithmException, InvalidKeyException, OtpCommonException {
        byte[] messageBytes = message.getBytes();
        Arrays.toString(paramArrayOfByte);
        if ( SmartOTPManager.getInstance().getHashAlgorithm() == SmartOTPManager.HashAlgorithm.SHA1 ) {
            Logger2.L(SmartOTPManager.decodeString(""), FingerprintDesign.decodeString(""),
                    SmartOTPManager.decodeString(""));
            paramArrayOfByte = CryptoProvider.getInstance().hmacSha1(messageBytes,
                    paramArrayOfByte);
        } else {
            Logger2.L(FingerprintDesign.decodeString(""),
                    SmartOTPManager.decodeString(""), FingerprintDesign.decodeString(""));
            paramArrayOfByte = CryptoProvider.getInstance().hmac(messageBytes,
                    paramArrayOfByte);
        }
        // From here paramArrayOfByte holds the MAC output, not the key.
        int k = paramArrayOfByte[(paramArrayOfByte.length - 1)] & 0xF;
        if (paramArrayOfByte.length - 4 > 0) {
            k = 0;
        }
        int n = (paramArrayOfByte[k] & 0x7F) << 24
                | (paramArrayOfByte[(k + 1)] & 0xFF) << 16
                | (paramArrayOfByte[(k + 2)] & 0xFF) << 8
                | paramArrayOfByte[(k + 3)] & 0xFF;
        // A digit count outside DIGIT_MODULI throws ArrayIndexOutOfBoundsException.
        String otp = Integer.toString(n % DIGIT_MODULI[digits]);
        while (otp.length() < digits) {
            StringBuilder localStringBuilder = new StringBuilder();
            otp = localStringBuilder.insert(0, SmartOTPManager.decodeString("")).append(otp)
                    .toString();
        }
        return otp;
    }

    /**
     * Runs generateOtp once with a key decoded by KeyCodec, a message formatted from 1340167838
     * and 10 digits; nothing is returned or printed.
     */
    public static void main(String[] args) throws Exception {
        new OtpCrypto();
        byte[] bKey = KeyCodec.decodeKey(SmartOTPManager.decodeString(""));
        Calendar.getInstance(Locale.KOREA);
        OtpCrypto.generateOtp(
                bKey,
                String.format(FingerprintDesign.decodeString(""),
                        Long.valueOf(1340167838L)), 10);
    }

    /**
     * XORs every byte of the platform-encoded text, then takes Java's remainder: "12" gives 0x31 ^
     * 0x32 = 3, and 3 % 100 = 3. For ASCII text the XOR stays within 0-127, so modulus 100 yields
     * 0-99 and modulus 50 yields 0-49; empty text gives 0.
     */
    private static byte xorChecksum(String text, byte modulus) {
        byte[] bytes = text.getBytes();
        int checksum = 0;
        for (int j = 0; j < bytes.length; j++) {
            int k = bytes[j];
            checksum ^= k;
        }
        return (byte) (checksum % modulus);
    }

    /**
     * The last two characters must equal the checksum of everything before them: "1203" passes
     * because "12" gives 3, while "1200" fails. A one-character code makes substring throw, and a
     * non-numeric trailer makes parseInt throw; null and empty return false.
     */
    public static boolean verifyCheckDigits(String code) {
        if (code != null) {
            if (code.isEmpty()) {
                return false;
            }
            String checkDigits = code.substring(code.length() - 2);
            if (code != null) {
                if (Integer.parseInt(checkDigits) == xorChecksum(
                        code.substring(0, code.length() - 2),
                        (byte) 100))
                    return true;
            }
        }
        return false;
    }

    /**
     * Takes the first two characters as a tag and drops the last two. The body is XORed as an
     * integer with the leading body-length decimal digits of paramString2, read through
     * KeyCodec.toHex as base 16. The tag, less 50 when it is 50 or more, must equal the modulo-50
     * checksum of the result.
     */
    public static boolean verifyEncryptedCode(String code,
            String paramString2) {

        if (code != null) {
            if (code.isEmpty()) {
                return false;
            }
            int i = Integer.parseInt(code.substring(0, 2));
            int j = code.length();
            String str1;
            // a leading value of 50 or more marks a formatted body
            if (i >= 50) {
                String format = FingerprintDesign.decodeString("");
                // Taking off 50 brings the tag into 0-49, the range that xorChecksum can return
                // here.
                i -= 50;
                str1 = String.format(format, code.substring(2, j - 2));
            } else {
                str1 = code.substring(2, j - 2);
            }
            BigInteger localBigInteger1 = new BigInteger(str1);

            String str3 = new BigInteger(KeyCodec.toHex(paramString2), 16).toString(10);

            // The mask is cut to j - 4 digits, the length of the unformatted body; if the decimal
            // form of paramString2 is shorter, substring throws.
            String str4 = localBigInteger1.xor(new BigInteger(
                    str3.substring(0, j - 2 - 2))).toString(10);
            if (i == xorChecksum(str4, (byte) 50))
                return true;
        }
        return false;
    }

    /**
     * Repeats the checks of verifyCheckDigits and verifyEncryptedCode on src, but a failure only
     * logs, and processing continues. It returns KeyCodec.toBytes of the unmasked digits followed
     * by paramString2.
     */
    public static byte[] decodeCode(String paramString1, String src,
            String paramString2) {
        // Parsed before any check runs, so a src shorter than two characters or with a non-numeric
        // tag throws here.
        int i = Integer.parseInt(src.substring(0, 2));
        int j = src.length();
        // failed checks are only logged; the exceptions are not thrown
        if (verifyCheckDigits(src) == false) {
            Logger2.D(SmartOTPManager.decodeString(""),
                    FingerprintDesign.decodeString(""), SmartOTPManager.decodeString(""));
            new SmartOTPException(SmartOTPError.ERROR_UNIQUENO_INCORRECT_CRC, FingerprintDesign.decodeString(""));
        }
        String str1;
        if (i >= 50) {
            String format = SmartOTPManager.decodeString("");
            i -= 50;
            str1 = String.format(format, src.substring(2, j - 2));
        } else {
            str1 = src.substring(2, j - 2);
        }
        BigInteger localBigInteger1 = new BigInteger(str1);
        String str3 = new BigInteger(KeyCodec.toHex(paramString2), 16).toString(10);
        BigInteger localBigInteger2 = new BigInteger(str3.substring(0, j - 2 - 2));
        BigInteger localBigInteger3 = localBigInteger1.xor(localBigInteger2);
        String str4 = localBigInteger3.toString(10);
        if (i != xorChecksum(str4, (byte) 50)) {
            Logger2.D(FingerprintDesign.decodeString(""),
                    SmartOTPManager.decodeString(""), FingerprintDesign.decodeString(""));
            new SmartOTPException(SmartOTPError.ERROR_UNIQUENO_INCORRECT_DEVICEID, SmartOTPManager.decodeString(""));
        }

        StringBuilder localStringBuilder = new StringBuilder();
        // Unmasked digits come first, then paramString2: "4821" and "AB" give "4821AB".
        str4 = localStringBuilder.insert(0, str4).append(paramString2)
                .toString();

        return encodeBytes(paramString1, str4);
    }

    private static byte[] encodeBytes(String paramString1, String paramString2) {
        return KeyCodec
                .toBytes(paramString2);
    }

    /**
     * Derives a key from password, salt, iteration count and key length, then transforms data with
     * the getIv IV into an output of the same length. A derivation failure becomes
     * SmartOTPException 971 carrying the original message.
     */
    public static byte[] decryptBlock(byte[] password,
            byte[] data, byte[] salt,
            int iterations, int keyLength) throws SmartOTPException {
        byte[] key = null;

        Pbkdf2Cipher pbkdf2Cipher = new Pbkdf2Cipher();
        try {
            key = pbkdf2Cipher.pbkdf2(password,
                    salt, iterations, keyLength);
        } catch (OtpCryptoException localOtpCryptoException) {
            throw new SmartOTPException(971, localOtpCryptoException.getMessage());
        }

        new OtpCipherMode();
        // setKey and transform are called on the class, so the key sits in OtpCipherMode's shared
        // state and must be set before transform runs.
        OtpCipherMode.setKey(key);
        byte[] output = new byte[data.length];
        OtpCipherMode.transform(getIv(),
                data, data.length, output);

        return output;
    }

    /**
     * Same derivation and error code as decryptBlock, but runs inverseTransform, logs a derivation
     * failure before rethrowing and logs once after success.
     */
    public static byte[] decryptBlockLogged(byte[] password,
            byte[] data, byte[] salt,
            int iterations, int keyLength) throws SmartOTPException {
        byte[] key = null;

        Pbkdf2Cipher pbkdf2Cipher = new Pbkdf2Cipher();
        try {
            key = pbkdf2Cipher.pbkdf2(password,
                    salt, iterations, keyLength);
        } catch (OtpCryptoException localOtpCryptoException) {
            Logger2.L(
                    SmartOTPManager.decodeString(""),
                    FingerprintDesign.decodeString(""),
                    new StringBuilder()
                            .insert(
                                    0,
                                    SmartOTPManager.decodeString(""))
                            .append(localOtpCryptoException.getMessage())
                            .toString());
            throw new SmartOTPException(
                    971, localOtpCryptoException.getMessage());
        }
        new OtpCipherMode();
        OtpCipherMode.setKey(key);
        byte[] output = new byte[data.length];
        OtpCipherMode.inverseTransform(getIv(),
                data, data.length, output);

        Logger2.D(FingerprintDesign.decodeString(""),
                SmartOTPManager.decodeString(""), FingerprintDesign.decodeString(""));
        return output;
    }

    /**
     * One doFinal with the given key and the getIv IV; any exception from lookup, init or doFinal
     * is swallowed and null returned, so callers must check for null.
     */
    public static byte[] aesEncrypt(byte[] key,
            byte[] data) {
        try {
            Cipher localCipher = Cipher.getInstance(SmartOTPManager.decodeString(""));
            SecretKeySpec localSecretKeySpec = new SecretKeySpec(
                    key, FingerprintDesign.decodeString(""));
            IvParameterSpec localIvParameterSpec = new IvParameterSpec(getIv());
            localCipher.init(Cipher.ENCRYPT_MODE, localSecretKeySpec,
                    localIvParameterSpec);
            return localCipher.doFinal(data);
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * Mirrors aesEncrypt with the same lookups and IV; any failure again yields null.
     */
    public static byte[] aesDecrypt(byte[] key,
            byte[] data) {
        try {
            Cipher localCipher = Cipher.getInstance(SmartOTPManager.decodeString(""));
            SecretKeySpec localSecretKeySpec = new SecretKeySpec(
                    key, FingerprintDesign.decodeString(""));
            IvParameterSpec localIvParameterSpec = new IvParameterSpec(getIv());
            localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec,
                    localIvParameterSpec);
            return localCipher.doFinal(data);
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * If the named algorithm is missing, the message is logged and null returned rather than
     * thrown.
     */
    public static byte[] digest3(byte[] data) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance(
                    FingerprintDesign.decodeString(""));
            localMessageDigest.update(data);
            return localMessageDigest.digest();
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            Logger2.L(SmartOTPManager.decodeString(""),
                    FingerprintDesign.decodeString(""),
                    new StringBuilder()
                            .insert(
                                    0,
                                    SmartOTPManager.decodeString(""))
                            .append(localNoSuchAlgorithmException.getMessage())
                            .toString());
        }
        return null;
    }

    // IV: decoded constant XORed with the hex digest of another constant
    private static byte[] getIv() {
        String xorKey = md5Hex(SmartOTPManager.decodeString(""));
        byte[] iv = Base64.decode(
                FingerprintDesign.decodeString("").getBytes(), Base64.DEFAULT);
        // The IV has as many bytes as the decoded text re-encodes to with the platform charset.
        iv = xorBytes(new String(iv), xorKey);
        return iv;
    }

    /**
     * Key bytes are reused cyclically: with key "ab", byte 2 is XORed with 'a' again. An empty
     * strXor makes the modulo divide by zero.
     */
    private static byte[] xorBytes(String text, String strXor) {
        int  j , k =0;
        byte[] bytes = text.getBytes();
        byte[] keyBytes = strXor.getBytes();
        for (j=0; j < bytes.length; j++) {
            k = bytes[j];
            int m = keyBytes[(j % keyBytes.length)];
            k ^= m;
            bytes[j] = (byte) k;
        }
        return bytes;
    }

    /**
     * Reads the digest as an unsigned BigInteger and prints it in lowercase base 16, which drops
     * leading zero nibbles, so the loop pads to 32 characters. A missing algorithm is rethrown
     * unchecked.
     */
    private static String md5Hex(String text) {
        try {
            byte[] arrayOfByte = MessageDigest.getInstance(
                    FingerprintDesign.decodeString("")).digest(text.getBytes());
            BigInteger localBigInteger = new BigInteger(1, arrayOfByte);
            String hex = localBigInteger.toString(16);

            while (hex.length() < 32) {
                StringBuilder localStringBuilder = new StringBuilder();
                hex = localStringBuilder.insert(0, SmartOTPManager.decodeString(""))
                        .append(hex).toString();
            }
            return hex;
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            throw new RuntimeException(localNoSuchAlgorithmException);
        }
    }
}
