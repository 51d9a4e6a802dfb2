/*
 * Identity helper: decode returns the string it receives, null included.
 */
package com.dalleria.oms.auth.strings;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
public class LogTextDecoder {
    public static String decode(String s) {
        return s;
    }
}
