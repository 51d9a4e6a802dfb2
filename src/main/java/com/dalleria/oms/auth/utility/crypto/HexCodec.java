/*
 * Converts byte arrays to hexadecimal text and back. toHex does the work for the four fixed-flag
 * wrappers, writing two digits per byte with optional case folding and a separator. parseHexString
 * turns text into bytes and hands them to parseHexBytes, which decodes pairs of characters.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.storage.RegisterInfoReader;

public class HexCodec {

    /**
     * Bytes are handled in rows of 16, each built in its own buffer and joined with no line break.
     * The loop runs to end inclusive, so 20 bytes give end = 1 and rows of 16 and 4, while 32
     * bytes give a third row of count 0 that adds nothing. An uppercase of 0 gives lowercase and
     * any other value uppercase; only a separator of exactly 1 inserts one.
     */
    public static String toHex(byte[] buf, int uppercase, int separator) {
        int byteCount = buf.length;
        int end = byteCount / 16;
        StringBuffer result = new StringBuffer(256);

        for (int i = 0; i <= end; i++) {
            StringBuffer line = new StringBuffer(83);
            int base = i * 16;
            int count = Math.min(16, byteCount - base);

            for (int j = 0; j < count; j++) {
                int idx = base + j;
                // Masking with 0xF drops the sign extension, so byte -1 yields digits 15 and 15.
                int high = (buf[idx] >> 4) & 0xF;
                int low = buf[idx] & 0xF;

                char hex1 = CryptoByteUtils.digitChar(high, 16);
                char hex2 = CryptoByteUtils.digitChar(low, 16);

                if (uppercase == 0) {
                    line.append(Character.toLowerCase(hex1));
                    line.append(Character.toLowerCase(hex2));
                } else {
                    line.append(Character.toUpperCase(hex1));
                    line.append(Character.toUpperCase(hex2));
                }

                // separator between bytes, but not after the very last one
                if (separator == 1 && (i != end || j != count - 1)) {
                    line.append(RegisterInfoReader.xorDecode(""));
                }
            }

            result.append(line.toString());
        }

        return result.toString();
    }

    public static String toUpperHex(byte[] bytes) {
        return toHex(bytes, 1, 0);
    }

    public static String toLowerHex(byte[] bytes) {
        return toHex(bytes, 0, 0);
    }

    public static String toUpperHexSpaced(byte[] bytes) {
        return toHex(bytes, 1, 1);
    }

    public static String toLowerHexSpaced(byte[] bytes) {
        return toHex(bytes, 0, 1);
    }

    /**
     * Returns null for odd length. A character at or above 'a' is mapped by subtracting 87, one
     * from 'A' by subtracting 55, and anything lower by subtracting 48; "3F" gives (3 << 4) + 15 =
     * 63.
     */
    public static byte[] parseHexBytes(byte[] hex) {
        if (hex.length % 2 == 1) {
            return null;
        }

        byte[] out = new byte[hex.length / 2];
        int i = 0;

        while (i < hex.length) {
            int high = hex[i];
            if (high >= 97) {
                high -= 87;
            } else if (high >= 65) {
                high -= 55;
            } else {
                high -= 48;
            }

            high = (high << 4) & 0xFF;

            int low = hex[i + 1];
            if (low >= 97) {
                low -= 87;
            } else if (low >= 65) {
                low -= 55;
            } else {
                low -= 48;
            }

            out[i / 2] = (byte) ((high + low) & 0xFF);
            i += 2;
        }

        return out;
    }

    public static byte[] parseHexString(String hex) {
        byte[] bytes = hex.getBytes();
        return parseHexBytes(bytes);
    }
}
