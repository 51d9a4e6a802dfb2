package com.dalleria.ksw;

import java.util.Base64;

/** STAND-IN for the vendor's native encoder; its one caller asks for mode 4, done here as base64. */
public class RSKSWUtils {
    public static String encode(byte[] data, int mode) throws RSKSWException {
        if (mode != 4) {
            throw new RSKSWException("unsupported encoding mode " + mode, -1);
        }
        return Base64.getEncoder().encodeToString(data);
    }
}
