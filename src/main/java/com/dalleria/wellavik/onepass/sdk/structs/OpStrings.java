/*
 * Both static methods hand back the exact reference passed in, including null, and keep no state.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

/** Hidden-string decoder: returns its argument unchanged. */
public class OpStrings {
    public static String decode(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }
}
