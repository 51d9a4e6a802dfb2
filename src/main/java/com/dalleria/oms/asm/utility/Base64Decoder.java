/*
 * Decodes Base64 text into the caller-supplied output buffer in one pass, reporting success and
 * setting outputLength from Base64Coder. The alphabet is fixed at construction by the URL_SAFE
 * flag.
 */
package com.dalleria.oms.asm.utility;

/** Base64 decoder (standard or URL-safe alphabet, padding optional, whitespace skipped). */
class Base64Decoder extends Base64Coder {

    private final boolean urlSafe;

    public Base64Decoder(int flags, byte[] output) {
        this.output = output;
        this.urlSafe = (flags & Base64Codec.URL_SAFE) != 0;
    }

    @Override
    public int maxOutputSize(int len) {
        // Upper bound for sizing the buffer: 8 input characters allow 6 + 10 = 16 bytes.
        return len * 3 / 4 + 10;
    }

    @Override
    public boolean process(byte[] input, int off, int len, boolean finish) {
        // State starts at zero on every call, so each call decodes its own range rather than
        // continuing an earlier one.
        int acc = 0, bits = 0, op = 0;
        boolean padding = false;
        for (int i = off; i < off + len; i++) {
            int c = input[i] & 0xff;
            if (c == '=') {
                padding = true;
                continue;
            }
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                continue;
            }
            int v = valueOf(c);
            // A character outside the chosen alphabet, or any data character after '=', fails the
            // whole call; outputLength then keeps its earlier value.
            if (v < 0 || padding) {
                return false;
            }
            // Only the low bits+6 bits of acc are ever needed, so bits shifted out of the int do
            // no harm. For "TWE=", 'M' is emitted after W and 'a' after E, leaving 2 spare bits.
            acc = (acc << 6) | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                // output is written without a bounds check, so it must hold at least len*3/4
                // bytes.
                output[op++] = (byte) (acc >> bits);
            }
        }
        outputLength = op;
        // A leftover of 6 bits means a group ended with a lone character, as with five input
        // characters, and that input is rejected; 2 or 4 spare bits are accepted as padding.
        return bits != 6;
    }

    private int valueOf(int c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == (urlSafe ? '-' : '+')) return 62;
        if (c == (urlSafe ? '_' : '/')) return 63;
        return -1;
    }
}
