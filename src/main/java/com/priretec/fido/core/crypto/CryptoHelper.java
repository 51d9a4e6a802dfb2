/*
 * Static cryptographic helpers for the authenticator. They cover AES-CBC with a derived IV,
 * SHA-256 and HMAC-SHA256, random bytes, certificate parsing and PEM output, and a short algorithm
 * type code (1–6) that picks the RSA, EC or RSA-PSS helper for key generation, key parsing,
 * public-key encoding, private-key decryption and signature checks. Each checked failure is logged
 * and rethrown as TlvException, so callers handle one exception type.
 */
package com.priretec.fido.core.crypto;

import android.util.Base64;

import com.priretec.fido.util.LineBase64;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.storage2.KeyRecord2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;

public class CryptoHelper {
    private static final String TAG = "CryptoHelper";

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Decrypts AES/CBC/PKCS5 data with the given raw key and the IV from deriveAesKey; it must get
     * the same key and IV that encryptAes used, or padding checks fail.
     */
    public static byte[] decryptAes(byte[] key, byte[] encrypted) throws TlvException {
        // The key length picks the AES variant: 16, 24 or 32 bytes; any other length makes init
        // fail, which the catch turns into TlvException.
        SecretKeySpec secretKey = new SecretKeySpec(key, 0, key.length, "AES");
        byte[] ivBytes = deriveAesKey();
        IvParameterSpec iv = new IvParameterSpec(ivBytes);

        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(2, secretKey, iv);
            return instance.doFinal(encrypted);
        } catch (Exception e) {
            OnePassLogger.e(TAG, AppRegistration.decryptString(""), e.getMessage());
            throw new TlvException(KeyRecord2.unscramble(""));
        }
    }

    public static byte[] encryptAes(byte[] key, byte[] plain) throws TlvException {
        SecretKeySpec secretKey = new SecretKeySpec(key, 0, key.length, "AES");
        byte[] ivBytes = deriveAesKey();
        IvParameterSpec iv = new IvParameterSpec(ivBytes);

        try {
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE; with PKCS5 padding the output length is the input
            // length rounded up to the next multiple of 16, so 16 plain bytes give 32.
            instance.init(1, secretKey, iv);
            return instance.doFinal(plain);
        } catch (Exception e) {
            OnePassLogger.e(TAG, AppRegistration.decryptString(""), e.getMessage());
            throw new TlvException(KeyRecord2.unscramble(""));
        }
    }

    /**
     * Hashes the four arrays as one joined buffer, so the result is SHA-256 of
     * first||second||third||fourth and the boundaries between parts are not kept: ("ab","c") and
     * ("a","bc") hash the same.
     */
    public static byte[] hashSha256Chain(byte[] first, byte[] second, byte[] third, byte[] fourth) throws TlvException {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.update(ByteArrayUtil.concat(first, second, third, fourth));
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, KeyRecord2.unscramble(""), e.getMessage());
            throw new TlvException(AppRegistration.decryptString(""));
        }
    }

    // Builds the fixed IV by XOR-ing a decoded embedded value with the hex digest of a seed string.
    private static byte[] deriveAesKey() {
        String digestHex = digestHex("examplevendor");
        // Flag 0 is Base64.DEFAULT; the decoded bytes go through a String built with the default
        // charset before the XOR.
        byte[] bytes = Base64.decode(KeyRecord2.unscramble("").getBytes(), 0);
        return xorBytes(new String(bytes), digestHex);
    }

    /**
     * XORs each data byte with the key byte at the same index modulo the key length, so the key
     * repeats and the result is as long as the data; a key of 3 bytes covers data indexes 0,1,2
     * and then 3,4,5 again. An empty key makes the modulo throw ArithmeticException.
     */
    private static byte[] xorBytes(String data, String key) {
        byte[] dataBytes = data.getBytes();
        byte[] keyBytes = key.getBytes();

        for(int i = 0; i < dataBytes.length; ++i) {
            dataBytes[i] ^= keyBytes[i % keyBytes.length];
        }

        return dataBytes;
    }

    /**
     * Hashes the input's default-charset bytes, reads the digest as a non-negative BigInteger
     * (signum 1) and prints it in base 16. Leading zero bytes are dropped, so a digest starting
     * 0x0A 0xFF gives text starting "aff".
     */
    private static String digestHex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance(KeyRecord2.unscramble(""));
            String output = (new BigInteger(1, md.digest(input.getBytes()))).toString(16);

            while(output.length() < 32) {
                output = "" + output;
            }

            return output;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Types 1 and 2 give RSA pairs, 3 and 4 EC pairs, 5 and 6 RSA-PSS pairs; any other value
     * throws TlvException without a message.
     */
    public static KeyPair generateKeyPair(short type) throws TlvException {
        switch(type) {
            case 1:
            case 2:
                return RsaKeyOps.generateKeyPair();
            case 3:
            case 4:
                return EcKeyOps.generateKeyPair();
            case 5:
            case 6:
                return RsaPssKeyOps.generateKeyPair();
            default:
                throw new TlvException();
        }
    }

    /**
     * Fills the caller's buffer in place, so its length decides how many random bytes are made; if
     * the SecureRandom algorithm is missing, the buffer is left unchanged and TlvException is
     * thrown.
     */
    public static void fillRandom(byte[] buffer) throws TlvException {
        SecureRandom random;
        try {
            random = SecureRandom.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, AppRegistration.decryptString(""), e.getMessage());
            throw new TlvException(KeyRecord2.unscramble(""));
        }

        random.nextBytes(buffer);
    }

    /**
     * Like fillRandom, but it allocates and returns a new 32-byte array.
     */
    public static byte[] randomBytes() throws TlvException {
        try {
            SecureRandom random = SecureRandom.getInstance("");
            byte[] buffer = new byte[32];
            random.nextBytes(buffer);
            return buffer;
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, KeyRecord2.unscramble(""), e.getMessage());
            throw new TlvException(AppRegistration.decryptString(""));
        }
    }

    /**
     * 32 random bytes form a 256-bit AES key; wrapping them in SecretKeySpec and reading
     * getEncoded returns those same key bytes.
     */
    public static byte[] generateAesKey() throws TlvException {
        byte[] buffer = new byte[32];
        fillRandom(buffer);
        SecretKeySpec key = new SecretKeySpec(buffer, "AES");
        return key.getEncoded();
    }

    /**
     * Uses the same type-to-family mapping as generateKeyPair, so a key must be parsed with the
     * type it was made under.
     */
    public static PrivateKey parsePrivateKey(byte[] encoded, short type) throws TlvException {
        switch(type) {
            case 1:
            case 2:
                return RsaKeyOps.parsePrivateKey(encoded);
            case 3:
            case 4:
                return EcKeyOps.parsePrivateKey(encoded);
            case 5:
            case 6:
                return RsaPssKeyOps.parsePrivateKey(encoded);
            default:
                throw new TlvException(KeyRecord2.unscramble(""));
        }
    }

    /**
     * The RSA families (types 1, 2, 5, 6) accept formats 256 and 257, and the EC family (3, 4)
     * accepts 258 and 259. The lower code of each pair runs the key's X.509 encoding through
     * convertRawKey, and the higher one returns that encoding unchanged. A format from the other
     * family, such as type 3 with format 256, throws.
     */
    public static byte[] encodePublicKey(PublicKey key, short format, short type) throws TlvException {
        switch(type) {
            case 1:
            case 2:
                if (format == 256) {
                    return RsaKeyOps.convertRawKey(key.getEncoded());
                } else if (format == 257) {
                    return key.getEncoded();
                } else {
                    throw new TlvException(KeyRecord2.unscramble(""));
                }
            case 3:
            case 4:
                if (format == 258) {
                    return EcKeyOps.convertRawKey(key.getEncoded());
                } else if (format == 259) {
                    return key.getEncoded();
                } else {
                    throw new TlvException(AppRegistration.decryptString(""));
                }
            case 5:
            case 6:
                if (format == 256) {
                    return RsaPssKeyOps.convertRawKey(key.getEncoded());
                } else if (format == 257) {
                    return key.getEncoded();
                } else {
                    throw new TlvException(KeyRecord2.unscramble(""));
                }
            default:
                throw new TlvException(AppRegistration.decryptString(""));
        }
    }

    /**
     * Reads a key back from bytes using the same type and format codes as encodePublicKey. The
     * lower format code is passed straight to parsePublicKey, while the higher one runs
     * convertRawKey on the bytes before parsing.
     */
    public static PublicKey decodePublicKey(byte[] encoded, short format, short type) throws TlvException {
        switch(type) {
            case 1:
            case 2:
                if (format == 256) {
                    return RsaKeyOps.parsePublicKey(encoded);
                } else if (format == 257) {
                    return RsaKeyOps.parsePublicKey(RsaKeyOps.convertRawKey(encoded));
                } else {
                    throw new TlvException(AppRegistration.decryptString(""));
                }
            case 3:
            case 4:
                if (format == 258) {
                    return EcKeyOps.parsePublicKey(encoded);
                } else if (format == 259) {
                    return EcKeyOps.parsePublicKey(EcKeyOps.convertRawKey(encoded));
                } else {
                    throw new TlvException(KeyRecord2.unscramble(""));
                }
            case 5:
            case 6:
                if (format == 256) {
                    return RsaPssKeyOps.parsePublicKey(encoded);
                } else if (format == 257) {
                    return RsaPssKeyOps.parsePublicKey(RsaPssKeyOps.convertRawKey(encoded));
                } else {
                    throw new TlvException(AppRegistration.decryptString(""));
                }
            default:
                throw new TlvException(KeyRecord2.unscramble(""));
        }
    }

    /**
     * Only CertificateException is wrapped; the cast assumes the factory yields an
     * X509Certificate.
     */
    public static X509Certificate parseCertificate(byte[] encoded) throws TlvException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("");
            ByteArrayInputStream stream = new ByteArrayInputStream(encoded);
            return (X509Certificate) factory.generateCertificate(stream);
        } catch (CertificateException e) {
            OnePassLogger.e(TAG, AppRegistration.decryptString(""), e.getMessage());
            throw new TlvException(KeyRecord2.unscramble(""));
        }
    }

    /**
     * Writes the key through JcaPEMWriter into a StringWriter. The text is read only after close,
     * because the writer buffers output and close flushes it. Reading earlier could return a
     * cut-off PEM.
     */
    public static String publicKeyToPem(PublicKey key) throws TlvException {
        StringWriter stringWriter = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);

        try {
            try {
                pemWriter.writeObject(key);
            } catch (IOException e) {
                OnePassLogger.e(TAG, AppRegistration.decryptString(""), e.getMessage());
                throw new TlvException(KeyRecord2.unscramble(""));
            }
        } catch (Throwable t) {
            try {
                pemWriter.close();
            } catch (IOException e) {
                OnePassLogger.e(TAG, AppRegistration.decryptString(""), e.getMessage());
            }
            throw t;
        }
        try {
            pemWriter.close();
        } catch (IOException e) {
            OnePassLogger.e(TAG, KeyRecord2.unscramble(""), e.getMessage());
        }

        return stringWriter.toString();
    }

    /**
     * Same write, close and read order as publicKeyToPem, applied to a certificate.
     */
    public static String certificateToPem(X509Certificate cert) throws TlvException {
        StringWriter stringWriter = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);

        try {
            try {
                pemWriter.writeObject(cert);
            } catch (IOException e) {
                OnePassLogger.e(TAG, KeyRecord2.unscramble(""), e.getMessage());
                throw new TlvException(AppRegistration.decryptString(""));
            }
        } catch (Throwable t) {
            try {
                pemWriter.close();
            } catch (IOException e) {
                OnePassLogger.e(TAG, KeyRecord2.unscramble(""), e.getMessage());
            }
            throw t;
        }
        try {
            pemWriter.close();
        } catch (IOException e) {
            OnePassLogger.e(TAG, AppRegistration.decryptString(""), e.getMessage());
        }

        return stringWriter.toString();
    }

    public static byte[] sha256(byte[] data) throws TlvException {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.update(data);
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, AppRegistration.decryptString(""), e.getMessage());
            throw new TlvException(KeyRecord2.unscramble(""));
        }
    }

    /**
     * The key is read as UTF-8, while the data uses the platform default charset. The 32-byte MAC
     * is returned as text from LineBase64.encodeCompactToString. Any failure, including an unknown
     * charset, becomes TlvException.
     */
    public static String hmacSha256(String data, String key) throws TlvException {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);
            byte[] result = mac.doFinal(data.getBytes());
            return LineBase64.encodeCompactToString(result);
        } catch (Exception e) {
            OnePassLogger.e(TAG, KeyRecord2.unscramble(""), e.getMessage());
            throw new TlvException(AppRegistration.decryptString(""));
        }
    }

    /**
     * Each type code has its own path. Types 1 and 5 decode the RSA or RSA-PSS result after
     * decryption, type 4 encodes the EC result, and types 2, 3 and 6 return the decrypted bytes as
     * they are.
     */
    public static byte[] decryptWithPrivateKey(PrivateKey key, byte[] encrypted, short type) throws TlvException {
        switch(type) {
            case 1:
                return SignatureDispatch.decryptRsaDecoded(encrypted, key);
            case 2:
                return SignatureDispatch.decryptRsa(encrypted, key);
            case 3:
                return SignatureDispatch.decryptEc(encrypted, key);
            case 4:
                return SignatureDispatch.decryptEcEncoded(encrypted, key);
            case 5:
                return SignatureDispatch.decryptRsaPssDecoded(encrypted, key);
            case 6:
                return SignatureDispatch.decryptRsaPss(encrypted, key);
            default:
                throw new TlvException(AppRegistration.decryptString(""));
        }
    }

    /**
     * Types 1 and 5 re-encode the RSA or RSA-PSS signature before verifying, type 4 decodes the EC
     * signature first, and types 2, 3 and 6 pass the signature unchanged.
     */
    public static boolean verifySignature(byte[] message, byte[] signature, PublicKey key, short type) throws TlvException {
        switch(type) {
            case 1:
                return SignatureDispatch.verifyRsaEncoded(message, signature, key);
            case 2:
                return SignatureDispatch.verifyRsaRaw(message, signature, key);
            case 3:
                return SignatureDispatch.verifyEc(message, signature, key);
            case 4:
                return SignatureDispatch.verifyEcHashed(message, signature, key);
            case 5:
                return SignatureDispatch.verifyRsaPssEncoded(message, signature, key);
            case 6:
                return SignatureDispatch.verifyRsaPssRaw(message, signature, key);
            default:
                throw new TlvException(AppRegistration.decryptString(""));
        }
    }
}
