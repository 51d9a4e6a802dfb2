/*
 * Derives a cipher key and a MAC key from one password by running PBKDF2 twice, each run with its
 * own salt and key length. It then creates cipher and Mac instances for the configured algorithms.
 * Keys can also be supplied ready-made through setKeys or loadKeys, which sets the recorded
 * iteration count back to -1. Subclasses change the algorithms, salts and key sizes by overriding
 * the protected getters.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.sha.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBE (Password-Based Encryption) based key derivation implementation.
 * <p>
 * Cipher key and MAC key is derived separately in this implementation.
 */
public class PbeKeyDerivation extends KeyDerivation {

    /**
     * Stays -1 until deriveFromPassword succeeds and is reset to -1 whenever keys are set
     * directly.
     */
    private int iterations = -1;

    @Override
    public String getAlgorithm() {
        return KeyDerivation.unmaskText("");
    }

    @Override
    public KeyDerivation newInstance() {
        return new PbeKeyDerivation();
    }

    @Override
    public void deriveFromPassword(String password, int iterations) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        // The fields are assigned one after another. An exception partway through leaves the
        // earlier fields already replaced while iterations keeps its old value.
        cipher = Cipher.getInstance(getCipherAlgorithm());
        cipherKey = deriveKey(getPrfAlgorithm(), getCipherKeyAlgorithm(), password, getCipherSalt(), iterations, getCipherKeyBits());
        mac = Mac.getInstance(getMacAlgorithm());
        macKey = deriveKey(getPrfAlgorithm(), getMacAlgorithm(), password, getMacSalt(), iterations, getMacKeyBits());
        // Stores the caller's value, not the effective count: 10 is kept as 10 even though 1024
        // rounds were run.
        this.iterations = iterations;
    }

    protected int getCipherKeyBits() {
        return 256;
    }

    protected int getMacKeyBits() {
        return 256;
    }

    protected String getPrfAlgorithm() {
        return "";
    }

    protected String getCipherAlgorithm() {
        return StringDecoder.decode("");
    }

    protected String getCipherKeyAlgorithm() {
        return KeyDerivation.unmaskText("");
    }

    protected String getMacAlgorithm() {
        return "";
    }

    protected byte[] getCipherSalt() {
        return new byte[]{};
    }

    protected byte[] getMacSalt() {
        return new byte[]{};
    }

    @Override
    public int getOutputLength() {
        // With the default sizes this is (256 + 256) / 8 = 64 bytes.
        return (getCipherKeyBits() + getMacKeyBits()) / 8;
    }

    @Override
    public boolean isAvailable() {
        // Creating the cipher here also assigns the cipher field as a side effect.
        try {
            cipher = Cipher.getInstance(getCipherAlgorithm());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setKeys(SecretKeySpec cipherKey0, SecretKeySpec macKey0) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        cipher = Cipher.getInstance(getCipherAlgorithm());
        cipherKey = cipherKey0;
        mac = Mac.getInstance(getMacAlgorithm());
        macKey = macKey0;
        iterations = -1;
    }

    @Override
    public void loadKeys(byte[] keys) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        // The array holds the cipher key first and then the MAC key. With the default sizes that
        // is bytes 0 to 31, then bytes 32 to 63; any other total length is rejected.
        int cl = getCipherKeyBits() / 8;
        int ml = getMacKeyBits() / 8;
        if (keys.length != cl + ml) {
            throw new InvalidKeySpecException(KeyDerivation.unmaskText(""));
        }
        cipher = Cipher.getInstance(getCipherAlgorithm());
        cipherKey = new SecretKeySpec(keys, 0, cl, getCipherKeyAlgorithm());
        mac = Mac.getInstance(getMacAlgorithm());
        macKey = new SecretKeySpec(keys, cl, ml, getMacAlgorithm());
        iterations = -1;
    }

    private static SecretKeySpec deriveKey(String prfAlgorithm, String keyAlgorithm, String password, byte[] salt, int iterations, int keyBits) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        // An empty password is rejected before any hashing is done.
        if (password.length() == 0) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        // Values from 1 to 31 are treated as exponents of two, and values of 64 and above as
        // literal counts. Values 32 to 63 are refused because Java masks int shift distances to
        // five bits, so 1 << 32 would give 1.
        if (iterations < 1 || (iterations >= 32 && iterations < 64)) {
            throw new IllegalArgumentException(KeyDerivation.unmaskText(""));
        }
        // For example, 10 gives 1 << 10 = 1024 rounds, and 100 gives 100 rounds.
        int effIterations = iterations < 64 ? 1 << iterations : iterations;
        // keyBits / 8 gives the output length in bytes, so 256 bits becomes 32 bytes.
        byte[] derived = PBKDF.pbkdf2(prfAlgorithm, password.getBytes(StringDecoder.decode("")), salt, effIterations, keyBits / 8);
        return new SecretKeySpec(derived, keyAlgorithm);
    }

    @Override
    public int getIterations() {
        return iterations;
    }
}
