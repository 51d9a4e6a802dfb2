package com.dalleria.ksw;

/** STAND-IN for the vendor's native crypto library's exception (errorCode as its caller reads it). */
public class RSKSWException extends Exception {
    public int errorCode;

    public RSKSWException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
