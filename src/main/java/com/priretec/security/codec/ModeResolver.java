/*
 * Resolves a string value for a Context by picking one of several read methods from the mode that
 * getMode returns. Most read methods return CommonUtil.checkRooting's result for the Context and
 * flag. readTertiary and readAlternate instead return the value from s.anyValidIdentifierName.
 * Every read method overwrites the shared iterations field, so it holds the value from the most
 * recent call. Because getMode always returns 3, resolveValue reaches readVariant and
 * resolveValueWithArgs reaches readTertiaryWithArgs.
 */
package com.priretec.security.codec;

import android.content.Context;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.g;
import com.WellaVik.mVaccine.b2b2c.util.s;

public final class ModeResolver {
    /**
     * Overwritten by each read method (7, 4, 6, 7, 5 or 7) and kept between calls, so its value
     * depends on the last read.
     */
    public int iterations;

    // Undoes the alternating 0x0B / 0x4B XOR, working from the last character backwards.
    public static String decodeText(Object input) {
        // Passing a non-String throws ClassCastException; passing null throws NullPointerException
        // on length().
        String str = (String) input;
        char[] result = new char[str.length()];

        for (int i = str.length() - 1; i >= 0; i -= 2) {
            result[i] = (char) (str.charAt(i) ^ 0xB);
            if (i - 1 >= 0) {
                result[i - 1] = (char) (str.charAt(i - 1) ^ 0x4B);
            }
        }
        return new String(result);
    }

    public final String readPrimary(Context context, boolean useAlpha) {
        s.anyValidIdentifierName((Object) "");
        iterations = 7;
        String result = CommonUtil.checkRooting(context, useAlpha);

        for (int i = 0; i < iterations; ++i) {
            String text = g.anyValidIdentifierName("");
            int count = iterations;
            text = text + count;
        }

        return result;
    }

    public final String readSecondary(Context context, boolean useAlpha) {
        s.anyValidIdentifierName((Object) "");
        iterations = 4;
        String result = CommonUtil.checkRooting(context, useAlpha);

        for (int i = 0; i < iterations; ++i) {
            String text = g.anyValidIdentifierName("");
            int count = iterations;
            text = text + count;
        }

        return result;
    }

    public final String readTertiary(Context context, boolean useAlpha) {
        // Unlike readPrimary and readSecondary, no CommonUtil.checkRooting call is made here; the
        // value from s is the result.
        String result = s.anyValidIdentifierName((Object) "");
        iterations = 6;

        for (int i = 0; i < iterations; ++i) {
            String text = g.anyValidIdentifierName("");
            int count = iterations;
            text = text + count;
        }

        return result;
    }

    public final String readTertiaryWithArgs(Context context, boolean useAlpha, String[] args) {
        s.anyValidIdentifierName((Object) "");
        iterations = 7;
        // This is the only read method that forwards args to CommonUtil.checkRooting.
        String result = CommonUtil.checkRooting(context, useAlpha, args);

        for (int i = 0; i < iterations; ++i) {
            String text = g.anyValidIdentifierName("");
            int count = iterations;
            text = text + count;
        }

        return result;
    }

    public final String readAlternate(Context context, boolean useAlpha) {
        // As in readTertiary, the result comes from s rather than from CommonUtil.checkRooting.
        String result = s.anyValidIdentifierName((Object) "");
        iterations = 5;

        for (int i = 0; i < iterations; ++i) {
            String text = g.anyValidIdentifierName("");
            int count = iterations;
            text = text + count;
        }

        return result;
    }

    public final String readVariant(Context context, boolean useAlpha) {
        s.anyValidIdentifierName((Object) "");
        iterations = 7;
        String result = CommonUtil.checkRooting(context, useAlpha);

        for (int i = 0; i < iterations; ++i) {
            String text = g.anyValidIdentifierName("");
            int count = iterations;
            text = text + count;
        }

        return result;
    }

    public final String resolveValue(Context context, boolean useAlpha) {
        // Computed on every call but returned only in the default case, when getMode gives a value
        // outside 1 to 6.
        String result = s.anyValidIdentifierName((Object) "");
        switch (getMode(context)) {
            case 1:
                return readPrimary(context, useAlpha);
            case 2:
            case 3:
                // Modes 2 and 3 share this branch, so args-free callers never reach
                // readTertiaryWithArgs.
                return readVariant(context, useAlpha);
            case 4:
                return readTertiary(context, useAlpha);
            case 5:
                return readAlternate(context, useAlpha);
            case 6:
                return readSecondary(context, useAlpha);
            default:
                return result;
        }
    }

    public final String resolveValueWithArgs(Context context, boolean useAlpha, String[] args) {
        String result = g.anyValidIdentifierName("");
        // Same mapping as resolveValue except for mode 3, which goes to readTertiaryWithArgs so
        // that args are used; the default returns the value from g instead of s.
        switch (getMode(context)) {
            case 1:
                return readPrimary(context, useAlpha);
            case 2:
                return readVariant(context, useAlpha);
            case 3:
                return readTertiaryWithArgs(context, useAlpha, args);
            case 4:
                return readTertiary(context, useAlpha);
            case 5:
                return readAlternate(context, useAlpha);
            case 6:
                return readSecondary(context, useAlpha);
            default:
                return result;
        }
    }

    public int getLevel(Context context) {
        // Fixed at 6 whatever the Context.
        return 6;
    }

    public int getMode(Context context) {
        // Fixed at 3, which selects readVariant in resolveValue and readTertiaryWithArgs in
        // resolveValueWithArgs.
        return 3;
    }
}
