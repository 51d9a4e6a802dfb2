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

    public AesCipher(int paramInt) {
        this.keySize = paramInt;
    }

    public byte[] decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws OPException {
        OnePassLogger.d(LOG_TAG, ObjectCheck.decode(""), UAFContext.decode(""));
        byte[] localObject;
        try {
            localObject = OPCryptoHelper.decrypt(paramArrayOfByte1, paramArrayOfByte2);
        } catch (Exception localException1) {
            // Fall back to a plain Cipher with the raw key
            try {
                SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte2, "AES");
                Cipher localCipher = Cipher.getInstance(ObjectCheck.decode(""));
                localCipher.init(2, localSecretKeySpec);
                localObject = localCipher.doFinal(paramArrayOfByte1);
            } catch (Exception localException2) {
                OnePassLogger.e(LOG_TAG, UAFContext.decode(""), ObjectCheck.decode("") + localException2.getMessage());
                throw new OPException(localException1.getMessage(), 6093);
            }
        }
        OnePassLogger.d(LOG_TAG, UAFContext.decode(""), ObjectCheck.decode(""));
        return localObject;
    }

    public byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws OPException {
        OnePassLogger.d(LOG_TAG, ObjectCheck.decode(""), UAFContext.decode(""));
        try {
            paramArrayOfByte1 = OPCryptoHelper.encrypt(paramArrayOfByte1, paramArrayOfByte2);
        } catch (Exception localException) {
            OnePassLogger.e(LOG_TAG, ObjectCheck.decode(""), UAFContext.decode("") + localException.getMessage());
            throw new OPException(localException.getMessage(), 6094);
        }
        OnePassLogger.d(LOG_TAG, ObjectCheck.decode(""), UAFContext.decode(""));
        return paramArrayOfByte1;
    }
}
