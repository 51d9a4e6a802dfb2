/*
 * Passes strings through: decodeString returns exactly what it is given, null included.
 */
package com.dalleria.wellavik.onepass.sdk;

/** Hidden-string decoder: returns its argument unchanged. */
public class OPStringDecoder {
    public static String decodeString(String s) {
        return s;
    }
}
