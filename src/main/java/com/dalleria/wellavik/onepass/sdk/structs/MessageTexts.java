/*
 * Stateless utility; decode returns the same reference, null included.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

/** Hidden-string decoder: returns its argument unchanged. */
public class MessageTexts {
    public static String decode(String s) {
        return s;
    }
}
