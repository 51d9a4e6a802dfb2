package com.priretec.onepass.motp.common;

import java.nio.charset.StandardCharsets;

/** Byte helpers and hidden-string decoders (the decoders return their argument unchanged). */
public class ByteUtil {
    public static String decodeText(String s) { return s; }

    public static String decodeString(String s) { return s; }

    public static String unscramble(String s) { return s; }

    public static byte[] stringToBytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
