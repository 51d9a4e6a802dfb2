/*
 * Produces random strings from a 62-character alphabet using one shared SecureRandom.
 * createTransactionId prefixes the local time to 17 digits and appends 8 random characters, giving
 * 25 characters. build returns 32 random characters.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Random values: transaction ids for service requests and 32-character key/nonce strings. */
public class KeyRequestBuilder {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    private static final SecureRandom random = new SecureRandom();

    /** yyyyMMddHHmmssSSS followed by 8 random characters. */
    public String createTransactionId() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + random(8);
    }

    public String build() {
        return random(32);
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each character uniformly from the alphabet, with no modulo bias.
            sb.append(ALPHABET[random.nextInt(ALPHABET.length)]);
        }
        return sb.toString();
    }
}
