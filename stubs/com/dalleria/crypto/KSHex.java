package com.dalleria.crypto;

/** STAND-IN for the vendor's hex helper (native crypto library): upper-case hex of bytes. */
public class KSHex {
    public static String encodeUpper(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }
}
