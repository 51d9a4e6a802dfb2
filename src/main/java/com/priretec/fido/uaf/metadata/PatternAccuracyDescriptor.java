/*
 * Data holder for three pattern limits, a long and two shorts that are all zero until set, plus
 * four static String passthroughs that hand back the same reference they receive, null included.
 */
package com.priretec.fido.uaf.metadata;

public class PatternAccuracyDescriptor {

    private long minComplexity;
    private short maxRetries;
    private short blockSlowdown;

    // Hidden-string decoders: return their argument unchanged.
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String xorDecode(String s) {
        return s;
    }

    public static String unmaskText(String s) {
        return s;
    }
}
