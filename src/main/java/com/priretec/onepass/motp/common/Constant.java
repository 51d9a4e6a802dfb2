package com.priretec.onepass.motp.common;

/** Hidden-string decoder: each method returns its argument unchanged. */
public class Constant {
    public static String decode(String s) {
        return s;
    }
    public static String decodeString(String s) {
        return s;
    }
}
