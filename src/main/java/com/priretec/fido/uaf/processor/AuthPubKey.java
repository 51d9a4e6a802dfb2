/*
 * Holds only one static String passthrough; null in gives null out.
 */
package com.priretec.fido.uaf.processor;

// Hidden-string decoder: returns its argument unchanged.
public class AuthPubKey {

    public static String decodeString(String s) {
        return s;
    }
}
