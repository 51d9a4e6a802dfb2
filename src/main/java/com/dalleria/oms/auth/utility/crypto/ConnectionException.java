/*
 * Checked exception that carries only a message, with no cause.
 */
package com.dalleria.oms.auth.utility.crypto;

/** Failure of the TCP link to the certificate / HSM relay (SecureSocketClient). */
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
