/*
 * Static identity function: decode returns the same reference it receives, null included.
 */
package com.dalleria.mvaccine.crypto;

/** Hidden-string decoder: the strings passed in were removed, so the argument is returned unchanged. */
public class ParseErrors {
    public static String decode(String s) {
        return s;
    }
}
