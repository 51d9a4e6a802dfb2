/*
 * Checks and changes the password that guards a sealed envelope, using the parsing and sealing
 * inherited from SealedEnvelope. The check methods unwrap with a password and report 0, or -102
 * when the result is null. saveEncrypted first runs validatePolicy on the new password, then
 * unwraps the stored file with the old one and reseals it under the new one. decryptAndStore
 * caches the last successful result for getLastResult.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.command2.AuthSettings;
import com.dalleria.oms.auth.utility.AssetReader;

import java.io.IOException;

public class PasswordPolicy extends SealedEnvelope {
    static final String prefixText = "";
    static final String suffixText = "";
    SignedMessage message;
    SignedMessage lastResult = null;
    static final String systemPropertyValue = System.getProperty(AuthSettings.decode(""));

    /**
     * Exceptions from unwrap propagate, and only a null result maps to -102. getBytes() uses the
     * platform default charset.
     */
    public int checkSecret(byte[] data, String password) throws CryptoException {
        SignedMessage result = this.unwrap(data, password.getBytes());
        return result == null ? -102 : 0;
    }

    public int checkStoredFile(String path, byte[] password) throws CryptoException, IOException {
        byte[] stored = CryptoByteUtils.readFile(path + AssetReader.decode(""));
        SignedMessage result = super.unwrap(stored, password);
        return result == null ? -102 : 0;
    }

    /**
     * Returns null when the old password fails. Otherwise seal draws a fresh salt, writes the
     * mode-15 header and reuses the iteration count that unwrap just parsed into blockSize.
     */
    private byte[] decryptWithKeys(byte[] data, byte[] oldPassword, byte[] newPassword) throws CryptoException, IOException {
        SignedMessage result = this.unwrap(data, oldPassword);
        return result == null ? null : this.seal(result.getCertificate(), newPassword, result.getSignature());
    }

    /**
     * A policy failure returns -401 to -405 before the file is read. The file is overwritten only
     * when resealing succeeds, otherwise -102 is returned.
     */
    public int saveEncrypted(String path, byte[] oldPassword, byte[] newPassword) throws CryptoException, IOException {
        int policyResult = this.validatePolicy(newPassword, newPassword.length);
        if (policyResult < 0) {
            return policyResult;
        } else {
            String filePath = path + AuthSettings.decode("");
            byte[] stored = CryptoByteUtils.readFile(filePath);
            DebugLog.debugBytes(AssetReader.decode(""), stored);
            byte[] resealed = this.decryptWithKeys(stored, oldPassword, newPassword);
            if (resealed != null) {
                DebugLog.log(AuthSettings.decode("") + filePath + AssetReader.decode(""));
                CryptoByteUtils.writeBytes(filePath, resealed, false);
                return 0;
            } else {
                DebugLog.log(AuthSettings.decode(""));
                return -102;
            }
        }
    }

    public byte[] decryptText(byte[] data, String password) throws CryptoException {
        return this.decryptAndStore(data, password.getBytes());
    }

    public byte[] decryptAndStore(byte[] data, byte[] password) throws CryptoException {
        SignedMessage result = this.unwrap(data, password);
        if (result == null) {
            return null;
        } else {
            // A failed unwrap returns null above and leaves any earlier cached result in place.
            this.lastResult = result;
            return result.getCertificate();
        }
    }

    /**
     * Throws until a decryptAndStore or decryptText call has succeeded on this instance.
     */
    public SignedMessage getLastResult() throws CryptoException {
        SignedMessage result = this.lastResult;
        if (result == null) {
            throw new CryptoException(AuthSettings.decode(""));
        } else {
            return result;
        }
    }

    // Returns a negative code naming the first rule the password breaks, else 1.
    private int validatePolicy(byte[] password, int length) {
        // Rules run in this order and the first failure wins, so 'aaaa' reports -401 even though
        // it also has no digit. The password needs at least one byte, since allSameChar reads
        // password[0] unconditionally.
        if (this.allSameChar(password, length) < 0) {
            return -401;
        } else if (this.isSequential(password, length) < 0) {
            return -402;
        } else if (this.isRepeatedPair(password, length) < 0) {
            return -403;
        } else if (this.checkCharClasses(password, length) < 0) {
            return -404;
        } else {
            return this.checkRepeatCount(password, length) < 0 ? -405 : 1;
        }
    }

    /**
     * A single-byte password counts as all the same and fails.
     */
    private int allSameChar(byte[] password, int length) {
        byte first = password[0];

        for(int index = 1; index < length; ++index) {
            if (password[index] != first) {
              return 1;
            }
        }

        return -1;
    }

    /**
     * Each byte must be one more than the one before it, and '9' followed by '0' also counts. So
     * '7890' and 'abcd' return -1, and any other step returns 1.
     */
    private int isAscending(byte[] password, int length) {
        for(int index = 1; index < length; ++index) {
            byte current = password[index];
            if ((current != 48 || password[index - 1] != 57) && current != password[index - 1] + 1) {
              return 1;
            }
        }

        return -1;
    }

    /**
     * The mirror of isAscending: each byte is one less than the one before, or '0' is followed by
     * '9'. So '3210987' returns -1.
     */
    private int isDescending(byte[] password, int length) {
        for(int index = 1; index < length; ++index) {
            byte current = password[index];
            if ((current != 57 || password[index - 1] != 48) && current != password[index - 1] - 1) {
              return 1;
            }
        }

        return -1;
    }

    private int isSequential(byte[] password, int length) {
        if (this.isAscending(password, length) < 0) {
            return -1;
        } else {
            return this.isDescending(password, length) < 0 ? -1 : 1;
        }
    }

    /**
     * Odd lengths always pass. An even length fails only when every aligned pair holds two equal
     * bytes, so 'aabbcc' returns -1 while 'abab' passes.
     */
    private int isRepeatedPair(byte[] password, int length) {
        if (length % 2 != 0) {
            return 1;
        } else {
            for(int index = 0; index < length; index += 2) {
                if (password[index] != password[index + 1]) {
                    return 1;
                }
            }

            return -1;
        }
    }

    private int countDigits(byte[] password, int length) {
        int count = 0;

        for(int index = 0; index < length; ++index) {
            if (password[index] >= 48 && password[index] <= 57) {
                ++count;
            }
        }

        return count;
    }

    private int countUpper(byte[] password, int length) {
        int count = 0;

        for(int index = 0; index < length; ++index) {
            if (password[index] >= 65 && password[index] <= 90) {
                ++count;
            }
        }

        return count;
    }

    private int countLower(byte[] password, int length) {
        int count = 0;

        for(int index = 0; index < length; ++index) {
            if (password[index] >= 97 && password[index] <= 122) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns -1 when there is no ASCII digit and -2 when there is no ASCII letter of either case.
     * Both map to -404, so 'abcdef' fails here.
     */
    private int checkCharClasses(byte[] password, int length) {
        int digits = this.countDigits(password, length);
        int upper = this.countUpper(password, length);
        int lower = this.countLower(password, length);
        if (digits == 0) {
            return -1;
        } else {
            return upper == 0 && lower == 0 ? -2 : 1;
        }
    }

    /**
     * Returns -1 when any byte is not an ASCII digit or letter, because the three counts then add
     * up to less than length.
     */
    private int checkCharsetOnly(byte[] password, int length) {
        int digits = this.countDigits(password, length);
        int upper = this.countUpper(password, length);
        int lower = this.countLower(password, length);
        return digits + upper + lower != length ? -1 : 1;
    }

    // Fails when more than two adjacent equal digit pairs occur.
    private int checkRepeatCount(byte[] password, int length) {
        // Overlapping pairs each count: '1112' has two equal digit pairs and passes, while '11112'
        // has three and fails. Equal letters are never counted.
        int repeats = 0;
        DebugLog.log(AssetReader.decode("") + password.length + AuthSettings.decode("") + length + AssetReader.decode(""));

        for(int index = 0; index < length - 1; ++index) {
            if (password[index] >= 48 && password[index] <= 57 && password[index + 1] >= 48 && password[index + 1] <= 57 && password[index] == password[index + 1]) {
                ++repeats;
            }
        }

        return repeats > 2 ? -1 : 1;
    }
}
