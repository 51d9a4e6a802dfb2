/*
 * One static method; the same reference comes back, null included.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

/** Hidden-string decoder: returns its argument unchanged. */
public class StructStringDecoder {
    public static String decodeString(String s) {
        return s;
    }
}
