/*
 * Computes SHA-1 incrementally. Input bytes are packed four at a time into big-endian words in
 * schedule, and every sixteenth word triggers processBlock, which expands the block to 80 words,
 * runs four 20-step rounds and adds the result into hash0 to hash4. finishInto pads the message,
 * appends its bit length, writes the five state words big-endian and resets, so one instance can
 * hash many messages in turn. decodeStrings is a static text transform that uses none of this
 * state.
 */
package com.dalleria.oms.auth.utility.crypto;

public class Sha1Digest {

    private static final int roundConstant40 = -1894007588;
    private static final int roundConstant20 = 1859775393;
    private static final int roundConstant0 = 1518500249;
    private static final int roundConstant60 = -899497514;
    private static final int digestLength = 20;

    /**
     * Words filled in schedule for the current block, 0 to 15 between calls.
     */
    private int wordIndex;
    private int hash4;
    private int hash2;
    private int hash0;
    private int hash1;
    private int hash3;

    /**
     * Total bytes fed; finishPadding turns it into the bit length.
     */
    private long byteCount;
    private int[] schedule = new int[80];
    /**
     * Bytes of a word not yet complete; bufferOffset counts them.
     */
    private byte[] buffer = new byte[4];
    private int bufferOffset = 0;

    public Sha1Digest() {
        reset();
    }

    protected void putWord(byte[] data, int offset) {
        this.schedule[this.wordIndex++] =
            (data[offset] & 0xFF) << 24 |
            (data[offset + 1] & 0xFF) << 16 |
            (data[offset + 2] & 0xFF) << 8 |
            data[offset + 3] & 0xFF;

        if (this.wordIndex == 16) {
            processBlock();
        }
    }

    private void writeInt(int value, byte[] out, int offset) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    /**
     * The 64-bit length needs words 14 and 15, so when more than 14 words are used, the block is
     * processed first and the length goes into a fresh one; a 56-byte message reaches word 15
     * after padding and takes this path.
     */
    protected void appendLength(long length) {
        if (this.wordIndex > 14) {
            processBlock();
        }

        int[] words = this.schedule;
        words[14] = (int) (length >>> 32);
        words[15] = (int) length;
    }

    /**
     * Writes 20 bytes and returns 20; the reset means the same message cannot be extended
     * afterwards.
     */
    public int finishInto(byte[] out, int offset) {
        finishPadding();
        writeInt(this.hash0, out, offset);
        writeInt(this.hash1, out, offset + 4);
        writeInt(this.hash2, out, offset + 8);
        writeInt(this.hash3, out, offset + 12);
        writeInt(this.hash4, out, offset + 16);
        reset();
        return 20;
    }

    public void reset() {
        this.byteCount = 0L;
        this.bufferOffset = 0;

        for (int i = 0; i < this.buffer.length; i++) {
            this.buffer[i] = 0;
        }

        // Standard SHA-1 starting values.
        this.hash0 = 1732584193;
        this.hash1 = -271733879;
        this.hash2 = -1732584194;
        this.hash3 = 271733878;
        this.hash4 = -1009589776;
        this.wordIndex = 0;

        for (int i = 0; i != this.schedule.length; i++) {
            this.schedule[i] = 0;
        }
    }

    /**
     * Clearing schedule at the end matters: a final block writes only some words, and the rest,
     * including any gap before the length, must read as zero.
     */
    protected void processBlock() {
        for (int i = 16; i <= 79; i++) {
            this.schedule[i] = rotateLeft(
                this.schedule[i - 3] ^ this.schedule[i - 8] ^ this.schedule[i - 14] ^ this.schedule[i - 16],
                1
            );
        }

        int h0 = this.hash0;
        int h1 = this.hash1;
        int h2 = this.hash2;
        int h3 = this.hash3;
        int h4 = this.hash4;

        for (int i = 0; i <= 19; i++) {
            int next = 1518500249 + (rotateLeft(h0, 5) + choose(h1, h2, h3) + h4 + this.schedule[i]);
            h4 = h3;
            h3 = h2;
            h2 = rotateLeft(h1, 30);
            h1 = h0;
            h0 = next;
        }

        for (int i = 20; i <= 39; i++) {
            int next = 1859775393 + (rotateLeft(h0, 5) + parity(h1, h2, h3) + h4 + this.schedule[i]);
            h4 = h3;
            h3 = h2;
            h2 = rotateLeft(h1, 30);
            h1 = h0;
            h0 = next;
        }

        for (int i = 40; i <= 59; i++) {
            int next = -1894007588 + (rotateLeft(h0, 5) + majority(h1, h2, h3) + h4 + this.schedule[i]);
            h4 = h3;
            h3 = h2;
            h2 = rotateLeft(h1, 30);
            h1 = h0;
            h0 = next;
        }

        for (int i = 60; i <= 79; i++) {
            int next = -899497514 + (rotateLeft(h0, 5) + parity(h1, h2, h3) + h4 + this.schedule[i]);
            h4 = h3;
            h3 = h2;
            h2 = rotateLeft(h1, 30);
            h1 = h0;
            h0 = next;
        }

        this.hash0 += h0;
        this.hash1 += h1;
        this.hash2 += h2;
        this.hash3 += h3;
        this.hash4 += h4;
        this.wordIndex = 0;

        for (int i = 0; i != this.schedule.length; i++) {
            this.schedule[i] = 0;
        }
    }

    public void updateByte(byte value) {
        this.buffer[this.bufferOffset++] = value;
        if (this.bufferOffset == this.buffer.length) {
            putWord(this.buffer, 0);
            this.bufferOffset = 0;
        }
        this.byteCount++;
    }

    public void updateBytes(byte[] data, int offset, int length) {
        // Finishes a partly filled word byte by byte, feeds whole words straight from data, then
        // buffers the tail; the strict comparison sends a final exact word through updateByte,
        // which still completes it.
        while (this.bufferOffset != 0 && length > 0) {
            updateByte(data[offset]);
            offset++;
            length--;
        }

        while (length > this.buffer.length) {
            putWord(data, offset);
            offset += this.buffer.length;
            length -= this.buffer.length;
            this.byteCount += this.buffer.length;
        }

        while (length > 0) {
            updateByte(data[offset]);
            offset++;
            length--;
        }
    }

    public void finishPadding() {
        // Taken before padding because padding bytes pass through updateByte and raise byteCount;
        // for three input bytes it is 24.
        long bitLength = this.byteCount << 3;
        updateByte((byte) -128);

        while (this.bufferOffset != 0) {
            updateByte((byte) 0);
        }

        appendLength(bitLength);
        processBlock();
    }

    /**
     * Continues from whatever was already fed, then finishes and resets; in digestToBuffer, out
     * needs room for 20 bytes.
     */
    public byte[] digest(byte[] data) {
        byte[] out = new byte[20];
        updateBytes(data, 0, data.length);
        finishInto(out, 0);
        return out;
    }

    public void digestToBuffer(byte[] out, byte[] data) {
        updateBytes(data, 0, data.length);
        finishInto(out, 0);
    }

    /**
     * Step functions: choose for steps 0 to 19, parity for 20 to 39 and 60 to 79, majority for 40
     * to 59.
     */
    private int majority(int x, int y, int z) {
        return x & y | x & z | y & z;
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int rotateLeft(int value, int bits) {
        return value << bits | value >>> (32 - bits);
    }

    private int choose(int x, int y, int z) {
        return ~x & z | y & x;
    }

    /**
     * Works back from the end, XORing the last character with 0x5B, the one before with 0x30, and
     * so on alternately, so a character's key depends on its distance from the end; the output
     * keeps the input length.
     */
    public static String decodeStrings(String value) {
        int length = value.length();
        char[] out = new char[length];

        for (int i = length - 1; i >= 0; i -= 2) {
            out[i] = (char) (value.charAt(i) ^ 0x5B);
            if (i - 1 < 0) {
                break;
            }
            out[i - 1] = (char) (value.charAt(i - 1) ^ 0x30);
        }

        return new String(out);
    }
}
