/*
 * A checked exception with an optional integer code. The one-argument constructor leaves the code
 * at 0.
 */
package com.dalleria.common.error;

public class OPException extends Exception {
    private int code;

    public OPException(String message) {
        super(message);
    }

    public OPException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
