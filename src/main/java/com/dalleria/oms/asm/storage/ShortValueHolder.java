/*
 * Wraps a single short in a mutable holder. Its toString puts the value between two decoded
 * labels, each from a different external decoder. It also provides a static XOR decoder that
 * TransactionRecord uses for its labels, and an identity decoder.
 */
package com.dalleria.oms.asm.storage;

import com.dalleria.oms.auth.storage2.KeyRecord2;
import com.dalleria.oms.auth.utility.crypto.CryptoException;

public class ShortValueHolder {
    private short value;

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The leading label comes from KeyRecord2.unscramble and the trailing one from
        // CryptoException.xorDecodeMessage; the short is appended in decimal, so -1 appears as
        // "-1".
        String str = "";
        str = KeyRecord2.unscramble(str);
        String key30 = str;
        key30 += value;
        String key31 = "";
        key31 = CryptoException.xorDecodeMessage(key31);
        return key30 + key31;
    }

    // Decodes from the end, XOR-ing characters alternately with two fixed keys.
    public static String xorDecode(String s) {
        // Same reverse alternating XOR as the other xorDecode helpers, here with 0x57 for the last
        // character and 0x74 for the one before it. In a 2-character input, index 1 gets 0x57 and
        // index 0 gets 0x74. TransactionRecord.toString relies on this method for half of its
        // labels.
        int length = s.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = s.charAt(index);
            int previous = index - 1;
            chars[index] = (char) (current ^ 0x57);
            if (previous < 0) {
                break;
            }
            index -= 2;
            chars[previous] = (char) (s.charAt(previous) ^ 0x74);
        }
        return new String(chars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }
}
