/*
 * Static identity function: anyValidIdentifierName returns its argument unchanged, null included.
 */
package com.dalleria.mvaccine.crypto;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
public class qa {
    public static String anyValidIdentifierName(String s) {
        return s;
    }
}
