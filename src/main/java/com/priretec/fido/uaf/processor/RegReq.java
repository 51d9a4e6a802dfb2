/*
 * Three static String passthroughs; each returns the same reference it receives, so null stays
 * null.
 */
package com.priretec.fido.uaf.processor;

// Hidden-string decoder: returns its argument unchanged.
public class RegReq {

    public static String decode(String s) {
        return s;
    }

    public static String unmaskText(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }
}
