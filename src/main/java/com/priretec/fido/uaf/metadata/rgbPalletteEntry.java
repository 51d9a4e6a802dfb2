/*
 * One palette colour as three short channels r, g and b, each zero until set, plus two static
 * String passthroughs.
 */
package com.priretec.fido.uaf.metadata;

public class rgbPalletteEntry {

    private short r;
    private short g;
    private short b;

    // Hidden-string decoders: return their argument unchanged.
    public static String decodeString(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }
}
