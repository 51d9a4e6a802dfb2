/*
 * A single static String passthrough; null in gives null out.
 */
package com.priretec.fido.util;

// Hidden-string decoder: returns its argument unchanged.
public class StringCodec {

    public static String unscrambleString(String s) {
        return s;
    }
}
