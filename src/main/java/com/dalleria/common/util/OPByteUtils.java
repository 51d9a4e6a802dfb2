/*
 * Static helpers that zero-fill a byte array in place and test a string for null or empty.
 */
package com.dalleria.common.util;

import java.util.Arrays;

public class OPByteUtils {
    public static void initByteArray(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.isEmpty();
    }
}
