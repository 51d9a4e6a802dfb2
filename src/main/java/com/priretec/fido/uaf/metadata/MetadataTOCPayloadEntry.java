/*
 * Data holder for an aaid, a url and a StatusReport array, plus two static String passthroughs
 * that hand back the same reference, null included.
 */
package com.priretec.fido.uaf.metadata;

public class MetadataTOCPayloadEntry {

    private String aaid;
    private String url;
    private StatusReport[] statusReports;

    // Hidden-string decoders: return their argument unchanged.
    public static String decode(String s) {
        return s;
    }

    public static String decodeLabel(String s) {
        return s;
    }
}
