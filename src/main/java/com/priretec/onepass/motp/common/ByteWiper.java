package com.priretec.onepass.motp.common;

import java.security.MessageDigest;
import java.util.Arrays;

/** Wipes, copies and compares sensitive byte buffers. */
public class ByteWiper {
    public static void wipe(byte[] b) {
        if (b != null) Arrays.fill(b, (byte) 0);
    }

    /** Copies src into the start of dst (as much as fits). */
    public static void copy(byte[] src, byte[] dst) {
        if (src == null || dst == null) return;
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        if (a == null || b == null) return a == b;
        return MessageDigest.isEqual(a, b);
    }
}
