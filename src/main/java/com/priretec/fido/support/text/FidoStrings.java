/*
 * Callers route strings through decode; null comes back as null.
 */
package com.priretec.fido.support.text;

// Hidden-string decoder: returns its argument unchanged.
public class FidoStrings {

    public static String decode(String s) {
        return s;
    }
}
