/*
 * Computes a 20-byte digest with the SHA-1 structure. Bytes are packed four at a time into
 * big-endian words, and each 16-word block is expanded to 80 words and folded into h0-h4. pad
 * appends the 0x80 marker, zeros and the bit length; writeDigest emits h0-h4 and resets, so one
 * instance can hash one message after another. All state is mutable and per instance.
 */
package com.priretec.onepass.motp.crypto;

public class Sha1Digest {
    private int[] schedule;
    private int wordIndex;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    /**
     * Holds the bytes of an unfinished word between update calls; rollBufferOffset counts them.
     */
    private byte[] rollBuffer;
    private int rollBufferOffset;
    /**
     * Bytes fed since reset; pad turns it into the bit-length field.
     */
    private long byteCount;
    private static final int DIGEST_LENGTH = 20;
    private static final int ROUND1_K = 1518500249;
    private static final int ROUND2_K = 1859775393;
    private static final int ROUND3_K = -1894007588;
    private static final int ROUND4_K = -899497514;

    public Sha1Digest() {
        schedule = new int[80];
        rollBuffer = new byte[4];
        rollBufferOffset = 0;
        reset();

    }

    /**
     * The sixteenth word triggers processBlock, which clears the schedule and resets wordIndex to
     * 0.
     */
    protected void addWord(byte[] buffer, int offset) {
        schedule[(wordIndex++)] = (((buffer[offset] & 0xFF) << 24)
                | ((buffer[(offset + 1)] & 0xFF) << 16)
                | ((buffer[(offset + 2)] & 0xFF) << 8) | buffer[(offset + 3)]
                & 0xFF);

        if (wordIndex == 16)
            processBlock();
    }

    private void writeBigEndian(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[(offset + 1)] = (byte) (value >>> 16);
        buffer[(offset + 2)] = (byte) (value >>> 8);
        buffer[(offset + 3)] = (byte) value;
    }

    /**
     * With 15 words already used, slot 14 is taken, so that block is compressed first. A 56-byte
     * message reaches this point that way, and its length goes into a new, otherwise zero block.
     */
    protected void appendLength(long byteCount) {

        if (wordIndex > 14) {
            processBlock();
        }

        schedule[14] = (int) (byteCount >>> 32);
        schedule[15] = (int) byteCount;

    }

    /**
     * buffer needs 20 bytes from offset; the instance is reset afterwards.
     */
    public int writeDigest(byte[] buffer, int offset) {

        pad();

        writeBigEndian(h0, buffer, offset);
        writeBigEndian(h1, buffer, offset + 4);
        writeBigEndian(h2, buffer, offset + 8);
        writeBigEndian(h3, buffer, offset + 12);
        writeBigEndian(h4, buffer, offset + 16);

        reset();

        return DIGEST_LENGTH;
    }

    public void reset() {
        byteCount = 0L;
        rollBufferOffset = 0;

        for (int i = 0; i < rollBuffer.length; ++i) {
            rollBuffer[i] = 0;
        }

        h0 = 1732584193;
        h1 = -271733879;
        h2 = -1732584194;
        h3 = 271733878;
        h4 = -1009589776;

        wordIndex = 0;

        for (int i = 0; i != schedule.length; ++i) {
            schedule[i] = 0;
        }
    }

    /**
     * Words 16-79 are the one-bit rotation of the XOR of earlier words. Four groups of 20 steps
     * use choose, parity, majority and parity with their constants, and int addition wraps.
     */
    protected void processBlock() {
        for (int i = 16; i <= 79; ++i) {
            schedule[i] = rotateLeft(schedule[(i - 3)] ^ schedule[(i - 8)]
                    ^ schedule[(i - 14)] ^ schedule[(i - 16)], 1);
        }

        int A = h0;
        int B = h1;
        int C = h2;
        int D = h3;
        int E = h4;
        int i;
        for (i = 0; i <= 19; ++i) {
            int t = rotateLeft(A, 5) + choose(B, C, D) + E + schedule[i]
                    + ROUND1_K;
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = t;
        }

        for (i = 20; i <= 39; ++i) {
            int t = rotateLeft(A, 5) + parity(B, C, D) + E + schedule[i]
                    + ROUND2_K;
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = t;
        }

        for (i = 40; i <= 59; ++i) {
            int t = rotateLeft(A, 5) + majority(B, C, D) + E + schedule[i]
                    + ROUND3_K;
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = t;
        }

        for (i = 60; i <= 79; ++i) {
            int t = rotateLeft(A, 5) + parity(B, C, D) + E + schedule[i]
                    + ROUND4_K;
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = t;
        }

        h0 += A;
        h1 += B;
        h2 += C;
        h3 += D;
        h4 += E;

        wordIndex = 0;

        for (i = 0; i != schedule.length; ++i) {
            schedule[i] = 0;
        }
    }

    public void update(byte A) {
        rollBuffer[(rollBufferOffset++)] = A;

        if (rollBufferOffset == rollBuffer.length) {
            addWord(rollBuffer, 0);
            rollBufferOffset = 0;
        }

        byteCount += 1L;
    }

    /**
     * First finishes any partial word byte by byte. It then takes whole words directly while more
     * than four bytes remain and leaves the last one to four bytes to the single-byte path.
     */
    public void update(byte[] in, int offset, int len) {
        while ((rollBufferOffset != 0) && (len > 0)) {
            update(in[offset]);
            --len;
            ++offset;
        }

        while (len > rollBuffer.length) {
            addWord(in, offset);

            offset += rollBuffer.length;
            len -= rollBuffer.length;
            byteCount += rollBuffer.length;
        }

        while (len > 0) {
            update(in[offset]);
            --len;
            ++offset;
        }
    }

    public void pad() {
        // Captured before the padding bytes raise byteCount: 3 bytes gives 24.
        long bl = byteCount << 3;

        update((byte) -128);

        // Zeros finish the marker's word: after 5 bytes, two zeros follow. Later words stay zero
        // because the schedule is cleared.
        while (rollBufferOffset != 0) {
            update((byte) 0);
        }

        appendLength(bl);

        processBlock();
    }

    /**
     * Appends to any data already fed, then resets.
     */
    public byte[] digest(byte[] ImStr) {
        byte[] out;

        out = new byte[20];

        update(ImStr, 0, ImStr.length);

        writeDigest(out, 0);

        return out;
    }

    public void digestInto(byte[] ImStr, byte[] out) {

        update(ImStr, 0, ImStr.length);

        writeDigest(out, 0);
    }

    private int majority(int word1, int word2, int word3) {
        return word1 & word2 | word1 & word3 | word2 & word3;
    }

    private int rotateLeft(int x, int n) {
        return (x << n) | (x >>> (32 - n));
    }

    private int parity(int word1, int word2, int word3) {
        return word1 ^ word2 ^ word3;
    }

    /**
     * Takes bits of word2 where word1 is 1 and bits of word3 where word1 is 0.
     */
    private int choose(int word1, int word2, int word3) {
        return word1 & word2 | word3 & ~word1;
    }

    // odd positions from the end are XORed with 0x3B, the others with 0x14
    public static String unscramble(String scrambledPin) {
        // Walks pairs from the end, so in an odd-length string index 0 gets 0x3B; applying it
        // twice restores the input.
        char[] arrayOfChar = new char[scrambledPin.length()];
        int i = arrayOfChar.length - 1;
        while (i >= 0) {

            arrayOfChar[i] = ((char) (scrambledPin.charAt(i) ^ 0x3B));

            int j = i - 1;

            if (j < 0) {
                break;
            }

            arrayOfChar[j] = ((char) (scrambledPin.charAt(j) ^ 0x14));

            i -= 2;

        }
        return new String(arrayOfChar);
    }

    /** Hidden-string decoder alias: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }
}
