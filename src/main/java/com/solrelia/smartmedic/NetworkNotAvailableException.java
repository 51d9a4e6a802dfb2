/*
 * A checked exception carrying a message and the underlying cause.
 */
package com.solrelia.smartmedic;

public class NetworkNotAvailableException extends Exception {
    public NetworkNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
