/*
 * Identity helper: xorDecode returns exactly the string it receives, null included.
 */
package com.dalleria.oms.asm.core;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
public class XorDecoder {
    public static String xorDecode(String s) {
        return s;
    }
}
