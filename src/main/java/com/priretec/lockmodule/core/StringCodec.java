/*
 * One static passthrough, decode, returning the same reference, null included.
 */
package com.priretec.lockmodule.core;

/** Hidden-string decoder: each method returns its argument unchanged. */
public class StringCodec {
    public static String decode(String s) {
        return s;
    }
}
