/*
 * Wraps the crypto helper's AES encrypt and decrypt calls and turns any failure into an
 * OPException with its own code: 6093 for decryption, 6094 for encryption. Decryption gets a
 * second attempt through a javax.crypto Cipher built directly from the raw key bytes when the
 * helper throws.
 */
package com.dalleria.wellavik.onepass.sdk.tokenmanager;

import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.dalleria.common.crypto.OPCryptoHelper;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String LOG_TAG = "OPAES";
    private final String algorithm = "AES";
    private final String charsetName = "UTF-8";
    private int keySize = 128;

    public AesCipher() {
    }

    public AesCipher(int keySize) {
        this.keySize = keySize;
    }

    /**
     * Returns the helper's plaintext; the raw-key Cipher path runs only if the helper throws, and
     * code 6093 is thrown only if both fail.
     */
    public byte[] decrypt(byte[] data, byte[] key) throws OPException {
        OnePassLogger.d(LOG_TAG, ObjectCheck.decode(""), UAFContext.decode(""));
        byte[] result;
        try {
            result = OPCryptoHelper.decrypt(data, key);
        } catch (Exception e) {
            // Fall back to a plain Cipher with the raw key
            try {
                SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance(ObjectCheck.decode(""));
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                result = cipher.doFinal(data);
            } catch (Exception fallbackError) {
                OnePassLogger.e(LOG_TAG, UAFContext.decode(""), ObjectCheck.decode("") + fallbackError.getMessage());
                // The exception carries the helper's first error message; the fallback's message
                // reaches only the log line above.
                throw new OPException(e.getMessage(), 6093);
            }
        }
        OnePassLogger.d(LOG_TAG, UAFContext.decode(""), ObjectCheck.decode(""));
        return result;
    }

    public byte[] encrypt(byte[] data, byte[] key) throws OPException {
        OnePassLogger.d(LOG_TAG, ObjectCheck.decode(""), UAFContext.decode(""));
        try {
            // Encryption has no fallback, so any helper failure becomes code 6094 at once.
            data = OPCryptoHelper.encrypt(data, key);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, ObjectCheck.decode(""), UAFContext.decode("") + e.getMessage());
            throw new OPException(e.getMessage(), 6094);
        }
        OnePassLogger.d(LOG_TAG, ObjectCheck.decode(""), UAFContext.decode(""));
        return data;
    }
}
