/*
 * Static equality helpers. Each isEqual and areEqual overload passes its two arguments straight to
 * the matching ValueUtil method and returns that answer, so both names give identical results for
 * the same types.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.util.ValueUtil;

// The equality checks of the uaf/auth classes: those of ValueUtil.
public class FIDODebug {

    public static boolean isEqual(byte[] a, byte[] b) {
        return ValueUtil.equalsBytes(a, b);
    }

    public static boolean isEqual(Byte a, Byte b) {
        return ValueUtil.equalsByte(a, b);
    }

    public static boolean isEqual(Short a, Short b) {
        return ValueUtil.equalsShort(a, b);
    }

    public static boolean isEqual(Integer a, Integer b) {
        return ValueUtil.equalsInteger(a, b);
    }

    public static boolean areEqual(byte[] a, byte[] b) {
        return ValueUtil.equalsBytes(a, b);
    }

    public static boolean areEqual(Byte a, Byte b) {
        return ValueUtil.equalsByte(a, b);
    }

    public static boolean areEqual(Short a, Short b) {
        return ValueUtil.equalsShort(a, b);
    }

    public static boolean areEqual(Integer a, Integer b) {
        return ValueUtil.equalsInteger(a, b);
    }

    /**
     * Only areEqual covers byte matrices; no isEqual overload takes them.
     */
    public static boolean areEqual(byte[][] a, byte[][] b) {
        return ValueUtil.equalsByteMatrix(a, b);
    }
}
