/*
 * Zeroes every byte of an array in place and ignores null.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import java.util.Arrays;

public class ByteArrayWiper {
    public static void wipe(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }
}
