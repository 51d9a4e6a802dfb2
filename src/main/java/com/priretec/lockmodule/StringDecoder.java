/*
 * One static passthrough, decode, returning the same reference, null included.
 */
package com.priretec.lockmodule;

/** Hidden-string decoder: each method returns its argument unchanged. */
public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
