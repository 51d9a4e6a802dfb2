package com.priretec.onepass.motp.crypto;

/** SDK exception carrying an error code (see SmartOTPError). */
public class OPCryptoException extends Exception {
    private final int code;

    public OPCryptoException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
