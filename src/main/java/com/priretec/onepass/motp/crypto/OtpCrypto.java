package com.priretec.onepass.motp.crypto;

import android.util.Base64;

import com.priretec.onepass.c.CryptoProvider;
import com.priretec.onepass.motp.api.SmartOTPManager;
import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.common.OtpCommonException;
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
    private static final int[] DIGIT_MODULI = {};
    static final int NONE = 0;
    private static final String PREFIX = FingerprintDesign.decodeString("");
    private static final int[] LUHN_WEIGHTS = {};

    private static int luhnCheckDigit(long paramLong, int paramInt) {
        int i = 0;
        int j = 1;
        while (paramInt > 0) {
            paramInt--;
            int k = (int) (paramLong % 10L);
            paramLong /= 10;
            if (j != 0)
                k = LUHN_WEIGHTS[k];
            i += k;
            j ^= 1;
        }
        int k = i % 10;
        if (k > 0)
            return 10 - k;
        return k;
    }

    private static byte[] hmac(byte[] paramArrayOfByte1,
            byte[] paramArrayOfByte2) throws NoSuchAlgorithmException,
            InvalidKeyException {
        Mac localMac;
        try {
            localMac = Mac.getInstance(SmartOTPManager.decodeString(""));
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            localMac = Mac.getInstance(FingerprintDesign.decodeString(""));
        }
        localMac.init(new SecretKeySpec(paramArrayOfByte1, SmartOTPManager.decodeString("")));
        return localMac.doFinal(paramArrayOfByte2);
    }

    public static String generateHotp(byte[] paramArrayOfByte, long paramLong,
            int paramInt) throws NoSuchAlgorithmException, InvalidKeyException {
        // counter as 8 big-endian bytes
        byte[] buf = new byte[8];
        long value = paramLong;
        for (int i = 7; i >= 0; i--) {
            buf[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        byte[] paramArrayOfByte1 = hmac(paramArrayOfByte, buf);
        int k = paramArrayOfByte1[(paramArrayOfByte1.length - 1)] & 0xF;

        if (paramArrayOfByte1.length - 4 > 0)
            k = 0;
        int m = (paramArrayOfByte1[k] & 0x7F) << 24
                | (paramArrayOfByte1[(k + 1)] & 0xFF) << 16
                | (paramArrayOfByte1[(k + 2)] & 0xFF) << 8
                | paramArrayOfByte1[(k + 3)] & 0xFF;
        int n = m % DIGIT_MODULI[paramInt];
        String str = Integer.toString(n);
        while (str.length() < paramInt) {
            StringBuilder localStringBuilder = new StringBuilder();
            str = localStringBuilder.insert(0, FingerprintDesign.decodeString("")).append(str)
                    .toString();
        }
        return str;
    }

    public static String generateOtp(byte[] paramArrayOfByte, String paramString, int paramInt) throws NoSuchAlgorithmException, InvalidKeyException, OtpCommonException {
        byte[] arrayOfByte = paramString.getBytes();
        Arrays.toString(paramArrayOfByte);
        if ( SmartOTPManager.getInstance().getHashAlgorithm() == SmartOTPManager.HashAlgorithm.SHA1 ) {
            Logger2.L(SmartOTPManager.decodeString(""), FingerprintDesign.decodeString(""),
                    SmartOTPManager.decodeString(""));
            paramArrayOfByte = CryptoProvider.getInstance().hmacSha1(arrayOfByte,
                    paramArrayOfByte);
        } else {
            Logger2.L(FingerprintDesign.decodeString(""),
                    SmartOTPManager.decodeString(""), FingerprintDesign.decodeString(""));
            paramArrayOfByte = CryptoProvider.getInstance().hmac(arrayOfByte,
                    paramArrayOfByte);
        }
        int k = paramArrayOfByte[(paramArrayOfByte.length - 1)] & 0xF;
        if (paramArrayOfByte.length - 4 > 0) {
            k = 0;
        }
        int n = (paramArrayOfByte[k] & 0x7F) << 24
                | (paramArrayOfByte[(k + 1)] & 0xFF) << 16
                | (paramArrayOfByte[(k + 2)] & 0xFF) << 8
                | paramArrayOfByte[(k + 3)] & 0xFF;
        String str = Integer.toString(n % DIGIT_MODULI[paramInt] & ~0x10);
        while (str.length() < paramInt) {
            StringBuilder localStringBuilder = new StringBuilder();
            str = localStringBuilder.insert(0, SmartOTPManager.decodeString("")).append(str)
                    .toString();
        }
        return str;
    }

    public static void main(String[] paramArrayOfString) throws Exception {
        new OtpCrypto();
        byte[] bKey = KeyCodec.decodeKey(SmartOTPManager.decodeString(""));
        Calendar.getInstance(Locale.KOREA);
        OtpCrypto.generateOtp(
                bKey,
                String.format(FingerprintDesign.decodeString(""),
                        Long.valueOf(1340167838L)), 10);
    }

    private static byte xorChecksum(String paramString, byte paramByte) {
        byte[] arrayOfByte = paramString.getBytes();
        int i = 0;
        for (int j = 0; j < arrayOfByte.length; j++) {
            int k = arrayOfByte[j];
            i ^= k;
        }
        return (byte) (i % paramByte);
    }

    public static boolean verifyCheckDigits(String paramString) {
        if (paramString != null) {
            if (paramString.isEmpty()) {
                return false;
            }
            String str1 = paramString.substring(paramString.length() - 2);
            if (paramString != null) {
                if (Integer.parseInt(str1) == xorChecksum(
                        paramString.substring(0, paramString.length() - 2),
                        (byte) 100))
                    return true;
            }
        }
        return false;
    }

    public static boolean verifyEncryptedCode(String paramString,
            String paramString2) {

        if (paramString != null) {
            if (paramString.isEmpty()) {
                return false;
            }
            int i = Integer.parseInt(paramString.substring(0, 2));
            int j = paramString.length();
            String str1;
            // a leading value of 50 or more marks a formatted body
            if (i >= 50) {
                String format = FingerprintDesign.decodeString("");
                i -= 50;
                str1 = String.format(format, paramString.substring(2, j - 2));
            } else {
                str1 = paramString.substring(2, j - 2);
            }
            BigInteger localBigInteger1 = new BigInteger(str1);

            String str3 = new BigInteger(KeyCodec.toHex(paramString2), 16).toString(10);

            String str4 = localBigInteger1.xor(new BigInteger(
                    str3.substring(0, j - 2 - 2))).toString(10);
            if (i == xorChecksum(str4, (byte) 50))
                return true;
        }
        return false;
    }

    public static byte[] decodeCode(String paramString1, String src,
            String paramString2) {
        int i = Integer.parseInt(src.substring(0, 2));
        int j = src.length();
        // failed checks are only logged; the exceptions are not thrown
        if (verifyCheckDigits(src) == false) {
            Logger2.D(SmartOTPManager.decodeString(""),
                    FingerprintDesign.decodeString(""), SmartOTPManager.decodeString(""));
            new SmartOTPException(965, FingerprintDesign.decodeString(""));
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
            new SmartOTPException(964, SmartOTPManager.decodeString(""));
        }

        StringBuilder localStringBuilder = new StringBuilder();
        str4 = localStringBuilder.insert(0, str4).append(paramString2)
                .toString();

        return encodeBytes(paramString1, str4);
    }

    private static byte[] encodeBytes(String paramString1, String paramString2) {
        return KeyCodec
                .toBytes(paramString2);
    }

    public static byte[] decryptBlock(byte[] paramArrayOfByte1,
            byte[] paramArrayOfByte2, byte[] paramArrayOfByte3,
            int paramInt1, int paramInt2) throws SmartOTPException {
        byte[] arrayOfByte2 = null;

        Pbkdf2Cipher pbkdf2Cipher = new Pbkdf2Cipher();
        try {
            arrayOfByte2 = pbkdf2Cipher.pbkdf2(paramArrayOfByte1,
                    paramArrayOfByte3, paramInt1, paramInt2);
        } catch (OtpCryptoException localOtpCryptoException) {
            throw new SmartOTPException(971, localOtpCryptoException.getMessage());
        }

        new OtpCipherMode();
        OtpCipherMode.setKey(arrayOfByte2);
        byte[] arrayOfByte1 = new byte[paramArrayOfByte2.length];
        OtpCipherMode.transform(getIv(),
                paramArrayOfByte2, paramArrayOfByte2.length, arrayOfByte1);

        return arrayOfByte1;
    }

    public static byte[] decryptBlockLogged(byte[] paramArrayOfByte1,
            byte[] paramArrayOfByte2, byte[] paramArrayOfByte3,
            int paramInt1, int paramInt2) throws SmartOTPException {
        byte[] arrayOfByte2 = null;

        Pbkdf2Cipher pbkdf2Cipher = new Pbkdf2Cipher();
        try {
            arrayOfByte2 = pbkdf2Cipher.pbkdf2(paramArrayOfByte1,
                    paramArrayOfByte3, paramInt1, paramInt2);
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
        OtpCipherMode.setKey(arrayOfByte2);
        byte[] arrayOfByte1 = new byte[paramArrayOfByte2.length];
        OtpCipherMode.inverseTransform(getIv(),
                paramArrayOfByte2, paramArrayOfByte2.length, arrayOfByte1);

        Logger2.D(FingerprintDesign.decodeString(""),
                SmartOTPManager.decodeString(""), FingerprintDesign.decodeString(""));
        return arrayOfByte1;
    }

    public static byte[] aesEncrypt(byte[] paramArrayOfByte1,
            byte[] paramArrayOfByte2) {
        try {
            Cipher localCipher = Cipher.getInstance(SmartOTPManager.decodeString(""));
            SecretKeySpec localSecretKeySpec = new SecretKeySpec(
                    paramArrayOfByte1, FingerprintDesign.decodeString(""));
            IvParameterSpec localIvParameterSpec = new IvParameterSpec(getIv());
            localCipher.init(Cipher.ENCRYPT_MODE, localSecretKeySpec,
                    localIvParameterSpec);
            return localCipher.doFinal(paramArrayOfByte2);
        } catch (Exception localException) {
        }
        return null;
    }

    public static byte[] aesDecrypt(byte[] paramArrayOfByte1,
            byte[] paramArrayOfByte2) {
        try {
            Cipher localCipher = Cipher.getInstance(SmartOTPManager.decodeString(""));
            SecretKeySpec localSecretKeySpec = new SecretKeySpec(
                    paramArrayOfByte1, FingerprintDesign.decodeString(""));
            IvParameterSpec localIvParameterSpec = new IvParameterSpec(getIv());
            localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec,
                    localIvParameterSpec);
            return localCipher.doFinal(paramArrayOfByte2);
        } catch (Exception localException) {
        }
        return null;
    }

    public static byte[] digest3(byte[] paramArrayOfByte) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance(
                    FingerprintDesign.decodeString(""));
            localMessageDigest.update(paramArrayOfByte);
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
        String str = md5Hex(SmartOTPManager.decodeString(""));
        byte[] arrayOfByte = Base64.decode(
                FingerprintDesign.decodeString("").getBytes(), Base64.DEFAULT);
        arrayOfByte = xorBytes(new String(arrayOfByte), str);
        return arrayOfByte;
    }

    private static byte[] xorBytes(String paramString1, String strXor) {
        int  j , k =0;
        byte[] arrayOfByte1 = paramString1.getBytes();
        byte[] arrayOfByte2 = strXor.getBytes();
        for (j=0; j < arrayOfByte1.length; j++) {
            k = arrayOfByte1[j];
            int m = arrayOfByte2[(j % arrayOfByte2.length)];
            k ^= m;
            arrayOfByte1[j] = (byte) k;
        }
        return arrayOfByte1;
    }

    private static String md5Hex(String paramString) {
        try {
            byte[] arrayOfByte = MessageDigest.getInstance(
                    FingerprintDesign.decodeString("")).digest(paramString.getBytes());
            BigInteger localBigInteger = new BigInteger(1, arrayOfByte);
            String str = localBigInteger.toString(16);

            while (str.length() < 32) {
                StringBuilder localStringBuilder = new StringBuilder();
                str = localStringBuilder.insert(0, SmartOTPManager.decodeString(""))
                        .append(str).toString();
            }
            return str;
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            throw new RuntimeException(localNoSuchAlgorithmException);
        }
    }
}
