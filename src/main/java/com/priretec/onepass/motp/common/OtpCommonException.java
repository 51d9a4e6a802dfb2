package com.priretec.onepass.motp.common;

public class OtpCommonException extends Exception {
    public OtpCommonException(String msg) {
        super(msg);
    }
}
