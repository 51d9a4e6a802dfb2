/*
 * Builds 20-character key strings from random longs or the current time, padding short values with
 * random decimal digits from SecureRandom. The class also holds a static routine that XORs
 * characters.
 */
package com.dalleria.oms.asm.utility;

import java.security.SecureRandom;

public class RandomKeyGenerator {
    public static final int KEY_SIZE = 20;
    public static final int NUMBER_KEY_SIZE = 20;
    public static final int NUMBER_SEQ_KEY_SIZE = 20;

    public RandomKeyGenerator() {
    }

    public String nextKey() {
        String key = "";
        long fullKey = (System.currentTimeMillis() & (new SecureRandom()).nextLong() | (new SecureRandom()).nextLong()) ^ (new SecureRandom()).nextLong();
        key = Long.toHexString(fullKey).toUpperCase();

        // Long.toHexString gives 1 to 16 characters, so 4 to 19 random digits are appended to
        // reach KEY_SIZE.
        for (int i = key.length(); i < KEY_SIZE; i++) {
            key += (new SecureRandom()).nextInt(10);
        }
        return key;
    }


    public String nextNumberKey() {
        String key = "";
        long fullKey = (System.currentTimeMillis() & (new SecureRandom()).nextLong() | (new SecureRandom()).nextLong()) ^ (new SecureRandom()).nextLong();
        if(fullKey < 0)
            fullKey = fullKey * -1;

        key = Long.toString(fullKey);

        // A non-negative long prints as at most 19 digits, so at least one random digit is added.
        for (int i = key.length(); i < NUMBER_KEY_SIZE; i++) {
            key += (new SecureRandom()).nextInt(10);
        }
        return key;
    }


    public synchronized String nextSeqNumberKey() {
        String key = "";
        long fullKey = 0;

        try {
            // Sleeping 1 ms inside the synchronized method spaces calls on one instance at least a
            // millisecond apart, so their time prefixes tend to differ. If the sleep is
            // interrupted, fullKey stays 0 and the key is "0" followed by 19 random digits.
            Thread.sleep(1);
            fullKey = System.currentTimeMillis();
        } catch (InterruptedException ex) {
        }

        key = Long.toString(fullKey);

        for (int i = key.length(); i < NUMBER_SEQ_KEY_SIZE; i++) {
            key += (new SecureRandom()).nextInt(10);
        }
        return key;
    }

    //asciiNum(0~127) ^ (1, 43) = 중복되지 않음
    public static String unscramble(String input){
        int length = input.length();
        char[] unscrambled = new char[length];

        // Works from the last character backwards: that character is XORed with 43, the one before
        // it with 1, and so on alternately, so a length of 3 uses 43, 1, 43. XOR is its own
        // inverse, so applying this method to its own output restores the input.
        for(int i = length - 1; i >= 0; i--){
            unscrambled[i] = (char) (input.charAt(i) ^ 43);
            if(--i < 0){
                break;
            }
            unscrambled[i] = (char) (input.charAt(i) ^ 1);
        }
        return new String(unscrambled);
    }
}
