/*
 * Wraps a SecureRandom obtained by algorithm name and hands out the shared object from
 * getInstance.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.sha.StringDecoder;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureRandomSource {

    private final String tag = getClass().getSimpleName();
    private static SecureRandom random;

    SecureRandomSource() {

        DebugLogger.debug(tag, StringDecoder.decode(""));
        try {
            // random is static, so each construction replaces it; if the algorithm is unavailable,
            // the exception is only logged and the field keeps its earlier value.
            random = SecureRandom.getInstance(RecycleUtils.decode(""));
        } catch (NoSuchAlgorithmException ex) {
            DebugLogger.debug(tag, StringDecoder.decode("")+ex.getMessage());
        }
    }

    public void fillBytes(byte[] buf) {

        random.nextBytes(buf);
    }

    public boolean nextBoolean() {

        return random.nextBoolean();
    }

    public int nextInt(int max) {

        // Returns 0 up to max minus 1; SecureRandom throws IllegalArgumentException when max is
        // zero or less.
        return random.nextInt(max);
    }

    public static SecureRandomSource getInstance() {

        return InstanceHolder.INSTANCE;
    }
}
