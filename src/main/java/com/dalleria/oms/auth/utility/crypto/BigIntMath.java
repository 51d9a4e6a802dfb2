/*
 * Every operation converts its word arrays to BigInteger, computes there, and converts back with
 * toWords. Results therefore carry no leading zero words beyond the minimum of one.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.math.BigInteger;

/**
 * Big-integer arithmetic of the RSA code on little-endian int[] words (word 0 least significant, as
 * RsaCipher.bytesToInts builds them); add/subtract leave their result in sum/difference.
 */
public class BigIntMath {
    public int[] sum;
    public int[] difference;

    /**
     * Reads the words as unsigned values, from the top index down; a len larger than the array is
     * clipped. {1, 2} with len 2 gives 2^33 + 1.
     */
    static BigInteger toBig(int[] words, int len) {
        BigInteger v = BigInteger.ZERO;
        for (int i = Math.min(len, words.length) - 1; i >= 0; i--) {
            v = v.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xffffffffL));
        }
        return v;
    }

    /**
     * Zero yields {0}, and 2^32 yields {0, 1}.
     */
    static int[] toWords(BigInteger v) {
        int n = Math.max(1, (v.bitLength() + 31) / 32);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            out[i] = v.shiftRight(32 * i).intValue();
        }
        return out;
    }

    /**
     * A single word 0x00010000 has 17 bits and so takes 3 bytes; zero gives 0.
     */
    public static int byteLength(int[] words, int len) {
        return (toBig(words, len).bitLength() + 7) / 8;
    }

    /**
     * BigInteger.modPow throws ArithmeticException when the modulus is zero.
     */
    public int[] modPow(int[] base, int baseLen, int[] exp, int expLen, int[] mod, int modLen) {
        return toWords(toBig(base, baseLen).modPow(toBig(exp, expLen), toBig(mod, modLen)));
    }

    public int[] reduce(int[] a, int aLen, int[] mod, int modLen) {
        return toWords(toBig(a, aLen).mod(toBig(mod, modLen)));
    }

    /**
     * The result replaces sum on every call, so read it before the next add. {0xFFFFFFFF} + {1}
     * gives sum {0, 1} and returns 2.
     */
    public int add(int[] a, int aLen, int[] b, int bLen) {
        sum = toWords(toBig(a, aLen).add(toBig(b, bLen)));
        return sum.length;
    }

    /**
     * Like add, this overwrites difference on each call and returns its word count.
     */
    public int subtract(int[] a, int aLen, int[] b, int bLen) {
        difference = toWords(toBig(a, aLen).subtract(toBig(b, bLen)));
        return difference.length;
    }

    /**
     * Returns -1, 0 or 1, comparing the words as unsigned values.
     */
    public int compare(int[] a, int aLen, int[] b, int bLen) {
        return toBig(a, aLen).compareTo(toBig(b, bLen));
    }

    public int[] multiply(int[] a, int aLen, int[] b, int bLen) {
        return toWords(toBig(a, aLen).multiply(toBig(b, bLen)));
    }

    /**
     * Like modPow, but uses every word of each array instead of a given length.
     */
    public int[] exponentiate(int[] base, int[] exp, int[] mod) {
        return toWords(toBig(base, base.length).modPow(toBig(exp, exp.length), toBig(mod, mod.length)));
    }

    /** Hidden-string decoders: arguments returned unchanged. */
    public static String decode(String s) {
        return s;
    }

    public static String decodeMessage(String s) {
        return s;
    }
}
