/*
 * Three static String passthroughs, h_5 among them; each returns the same reference it is given.
 */
package com.priretec.fido.uaf.util;

// Hidden-string decoder: returns its argument unchanged.
public class ObjectCheck {

    public static String h_5(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }
}
