/*
 * Fills byte arrays of the requested length from one SecureRandom held per instance; nextBytes
 * simply calls generate.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.security.SecureRandom;

/** Source of random bytes (SecureRandom). */
public class RandomBytes {
    private final SecureRandom random = new SecureRandom();

    public RandomBytes() {
    }

    public RandomBytes(short mode) {
    }

    public byte[] generate(int length) {
        // A negative length throws NegativeArraySizeException, and zero gives an empty array.
        byte[] out = new byte[length];
        random.nextBytes(out);
        return out;
    }

    public byte[] nextBytes(int length) {
        return generate(length);
    }
}
