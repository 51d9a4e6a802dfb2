package com.quarira.transkey.pbkdf;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Abstract key derivation implementation.
 * Responsible for key derivation by deriving keys from the password.
 */
public abstract class KeyDerivation {

    /**
     * Cipher instance.
     */
    protected Cipher cipher;

    /**
     * Message authentication code instance.
     */
    protected Mac mac;

    /**
     * Key used for encryption.
     */
    protected SecretKeySpec cipherKey;

    /**
     * Key used for message authentication.
     */
    protected SecretKeySpec macKey;

    /**
     * Returns the algorithm name of the key derivation function.
     *
     * @return algorithm name
     */
    public abstract String getAlgorithm();

    /**
     * Returns whether the implementation is available.
     *
     * @return true if available, false otherwise
     */
    public abstract boolean isAvailable();

    /**
     * Derives cipher and MAC keys from the given password and initializes the fields of this
     * instance.
     * So if this method returned successfully, the instance can then be used for encryption and
     * decryption.
     *
     * @param password password
     * @param iterations number of iterations to run, when the value is less than 64 it is used as an
     *         exponent of 2
     * @throws NoSuchAlgorithmException no such algorithm exception
     * @throws InvalidKeySpecException                 invalid key spec exception
     * @throws UnsupportedEncodingException            unsupported encoding exception
     * @throws GeneralSecurityException            general security exception
     */
    public abstract void deriveFromPassword(String password, int iterations) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;

    /**
     * Initializes the fields of this instance with the given keys.
     * So if this method returned successfully, the instance can then be used for encryption and
     * decryption.
     *
     * @param cipherKey key used for cipher
     * @param macKey key used for message authentication
     * @throws NoSuchAlgorithmException no such algorithm exception
     * @throws InvalidKeySpecException                 invalid key spec exception
     * @throws UnsupportedEncodingException            unsupported encoding exception
     * @throws GeneralSecurityException            general security exception
     */
    public abstract void setKeys(SecretKeySpec cipherKey, SecretKeySpec macKey) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;

    /**
     * Returns the length of the derived key.
     *
     * @return output length
     */
    public abstract int getOutputLength();

    /**
     * Creates and returns a new instance.
     *
     * @return new instance
     */
    public abstract KeyDerivation newInstance();

    /**
     * Loads the cipherKey and macKey from a single byte array.
     *
     * @param keys byte array containing the keys
     * @throws NoSuchAlgorithmException no such algorithm exception
     * @throws InvalidKeySpecException                 invalid key spec exception
     * @throws UnsupportedEncodingException            unsupported encoding exception
     * @throws GeneralSecurityException            general security exception
     */
    public abstract void loadKeys(byte[] keys) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;

    /**
     * Returns the number of iterations which the last derivation was done with, or -1 if the keys were
     * set directly using the {@link #setKeys(SecretKeySpec, SecretKeySpec)} or
     * {@link #loadKeys(byte[])} methods.
     *
     * @return number of iterations, or -1 if the keys were set directly
     */
    public abstract int getIterations();

    // Decoder of hidden strings whose routine is not in the tree: it returns its argument unchanged.
    public static String decode(String s) {
        return s;
    }

    // Reverses the XOR mask on alternating characters, working from the end of the string.
    public static String unmaskText(Object obj) {
        String s = (String) obj;
        int length = s.length();
        final char[] achar = new char[length];
        int l = length - 1;

        while (l >= 0) {
            final char c = s.charAt(l);
            int k = l - 1;

            achar[l] = (char) ('@' ^ c);
            if (k < 0) {
                break;
            }
            l -= 2;
            achar[k] = (char) ('\'' ^ s.charAt(k));
        }
        return new String(achar);
    }


}
