/*
 * Exception carrying an int code, normally one from SmartOTPError, plus a message; both are passed
 * directly to the OPCryptoException constructor.
 */
package com.priretec.onepass.motp.error;

import com.priretec.onepass.motp.crypto.OPCryptoException;

public class SmartOTPException extends OPCryptoException {
    public SmartOTPException(int code, String msg) {
        super(code, msg);
    }
}
