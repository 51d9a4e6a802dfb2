/*
 * Data holder for a status string and its effectiveDate string, with three static passthroughs
 * that return the same reference they receive, null included.
 */
package com.priretec.fido.uaf.metadata;

public class StatusReport {

    private String status;
    private String effectiveDate;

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
}
