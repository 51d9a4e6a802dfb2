/*
 * Checked exception that carries only a message and no cause.
 */
package com.dalleria.mvaccine.crypto;

/** Thrown when a DER/TLV message is malformed. */
public class DerParseException extends Exception {
    public DerParseException(String message) {
        super(message);
    }
}
