/*
 * Two static String passthroughs, decode and decodeString, both returning the same reference.
 */
package com.priretec.fido.util;

// Hidden-string decoder: returns its argument unchanged.
public class StringDecoder {

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
