/*
 * Four static identity functions, each returning the String reference it was given unchanged, null
 * included, with no decoding.
 */
package com.dalleria.oms.asm.api.dialog.ui.pin;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
public class PinUtil {
    public static String decode(String s) {
        return s;
    }
    public static String decodeStr(String s) {
        return s;
    }
    public static String decodeString(String s) {
        return s;
    }
    public static String decryptString(String s) {
        return s;
    }
}
