/*
 * Identity string helper: decode returns the same reference it is given, null included.
 */
package com.dalleria.oms.asm.common;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
public class AsmStrings {
    public static String decode(String s) {
        return s;
    }
}
