/*
 * Derives both keys from a single 64-byte PBKDF2 output over one salt and splits it at offset 32
 * into a cipher key and a MAC key. It then creates cipher and Mac instances for the configured
 * algorithms. setKeys and loadKeys skip derivation and set the iteration count back to -1.
 * Subclasses can change the algorithms and salt through the protected getters.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.Utils;
import com.quarira.transkey.pattern.zhanghai.StringCodec;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key derivation using the PBKDF2 derivation function.
 * <p>
 * The first 256 bits of the derived output are used for the cipher key, the last 256 bits for the
 * MAC key.
 */
public class Pbkdf2Derivation extends KeyDerivation {

    /**
     * This is -1 whenever the current keys were not derived from a password. It is protected, so
     * subclasses can read or set it.
     */
    protected int iterations = -1;

    @Override
    public String getAlgorithm() {
        return StringCodec.decode((Object) "");
    }

    @Override
    public KeyDerivation newInstance() {
        return new Pbkdf2Derivation();
    }

    @Override
    public void deriveFromPassword(String password, int iterations) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException {
        if (password.length() == 0) {
            throw new IllegalArgumentException(StringCodec.decode((Object) ""));
        }
        // Values from 1 to 31 are exponents of two and values of 64 and above are literal counts.
        // Values 32 to 63 are refused because int shifts by 32 or more wrap around.
        if (iterations < 1 || (iterations >= 32 && iterations < 64)) {
            throw new IllegalArgumentException(StringCodec.decode((Object) ""));
        }
        // For example, 12 gives 4096 rounds, and 1000 gives 1000 rounds.
        int effIterations = iterations < 64 ? 1 << iterations : iterations;
        // The output length is fixed at 64 bytes whatever getCipherKeyBits and getMacKeyBits
        // return. Overriding those getters changes loadKeys and getOutputLength but not this
        // split.
        byte[] derived = PBKDF.pbkdf2(getPrfAlgorithm(), password.getBytes(StringCodec.decode((Object) "")), getSalt(), effIterations, 64);
        cipher = Cipher.getInstance(getCipherAlgorithm());
        // The cipher key takes the first half of the derived bytes and the MAC key takes the
        // second half.
        cipherKey = new SecretKeySpec(Utils.copyOfRange(derived, 0, 32), getCipherKeyAlgorithm());
        mac = Mac.getInstance(getMacAlgorithm());
        macKey = new SecretKeySpec(Utils.copyOfRange(derived, 32, 64), getMacAlgorithm());
        // Records the caller's value, not the effective round count.
        this.iterations = iterations;
    }

    protected int getCipherKeyBits() {
        return 256;
    }

    protected int getMacKeyBits() {
        return 256;
    }

    protected String getPrfAlgorithm() {
        return StringCodec.decode((Object) "");
    }

    protected String getCipherAlgorithm() {
        return StringCodec.decode((Object) "");
    }

    protected String getCipherKeyAlgorithm() {
        return StringCodec.decode((Object) "");
    }

    protected String getMacAlgorithm() {
        return "";
    }

    protected byte[] getSalt() {
        return new byte[]{};
    }

    @Override
    public int getOutputLength() {
        return (getCipherKeyBits() + getMacKeyBits()) / 8;
    }

    @Override
    public boolean isAvailable() {
        try {
            // Creating the cipher here also assigns the cipher field as a side effect.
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
        // Unlike deriveFromPassword, this split follows the key-bit getters. With the defaults, 32
        // + 32 = 64 bytes are required.
        int cl = getCipherKeyBits() / 8;
        int ml = getMacKeyBits() / 8;
        if (keys.length != cl + ml) {
            throw new InvalidKeySpecException(StringCodec.decode((Object) ""));
        }
        cipher = Cipher.getInstance(getCipherAlgorithm());
        cipherKey = new SecretKeySpec(keys, 0, cl, getCipherKeyAlgorithm());
        mac = Mac.getInstance(getMacAlgorithm());
        macKey = new SecretKeySpec(keys, cl, ml, getMacAlgorithm());
        iterations = -1;
    }

    @Override
    public int getIterations() {
        return iterations;
    }
}
