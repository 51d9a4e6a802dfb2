/*
 * There is no constructor logic or validation: callers read and write topsUrl and request
 * directly, and either may be null.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

/**
 * The content of a OnePass QR code (server address and request, see QrParser.parse); also a
 * hidden-string decoder (decode/getText return their argument unchanged).
 */
public class LogTexts {
    public String topsUrl;
    public String request;

    public static String decode(String s) {
        return s;
    }

    public static String getText(String s) {
        return s;
    }
}
