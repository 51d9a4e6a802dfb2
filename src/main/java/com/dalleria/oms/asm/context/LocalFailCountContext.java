/*
 * Three identity helpers: decode, decodeString and decryptString each return the very reference
 * passed in, so they can be used interchangeably.
 */
package com.dalleria.oms.asm.context;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
public class LocalFailCountContext {
    public static String decode(String s) {
        return s;
    }
    public static String decodeString(String s) {
        return s;
    }
    public static String decryptString(String s) {
        return s;
    }
}
