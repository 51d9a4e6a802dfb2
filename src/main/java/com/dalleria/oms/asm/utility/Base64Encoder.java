/*
 * Streaming Base64 encoder: each process call turns input into 4 characters per 3-byte group,
 * writes them from index 0 of the caller-supplied output array, and records the count in
 * outputLength. When finish is false, up to two leftover bytes wait in tailBuffer and are joined
 * to the next call's input, and groupsLeft carries the position within the current line between
 * calls. When finish is set, the last one or two bytes are encoded with optional '=' padding, and
 * a final line break is added when wrapping is on.
 */
package com.dalleria.oms.asm.utility;

class Base64Encoder extends Base64Coder {

    /**
     * Fixed at true, which switches off the consistency checks at the end of process.
     */
    private final static boolean assertionsOff = true;

    public final boolean doPadding;
    public final boolean doNewLine;
    public final boolean useCRLF;

    private final byte[] tailBuffer;
    /**
     * Groups still allowed on the current line. It is -1 when wrapping is off, so counting down
     * from there never reaches zero and no break is written.
     */
    private int groupsLeft;
    private final byte[] alphabet;
    /**
     * Number of bytes (0 to 2) held back from an earlier non-final call.
     */
    int tailCount;

    /**
     * 19 groups of 4 characters give 76-character lines.
     */
    final public static int LINE_GROUPS = 19;
    private static final byte[] STANDARD_ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/'
    };
    private static final byte[] URL_SAFE_ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '-', '_'
    };


    /**
     * Create a Base64 encoder configured by the given flags.
     */

    public Base64Encoder(int flags, byte[] output) {
        this.output = output;
        this.doPadding = (flags & Base64Codec.NO_PADDING) == 0;
        this.doNewLine = (flags & Base64Codec.NO_WRAP) == 0;
        this.useCRLF = (flags & Base64Codec.CRLF) != 0;
        // URL_SAFE selects the table whose last two entries are '-' and '_' instead of '+' and
        // '/'.
        this.alphabet = ((flags & Base64Codec.URL_SAFE) == 0 ? STANDARD_ENCODE_TABLE : URL_SAFE_ENCODE_TABLE);
        this.tailBuffer = new byte[2];
        this.tailCount = 0;
        this.groupsLeft = this.doNewLine ? LINE_GROUPS : -1;
    }



    @Override
    public int maxOutputSize(int inputLength) {
        // A loose bound: 30 input bytes give 58, above the 41 characters (40 plus one break) they
        // need.
        return (inputLength * 8 / 5) + 10;
    }

    @Override
    public boolean process(byte[] input, int inputOffset, int inputLength, boolean finish) {
        final byte[] alphabet = this.alphabet;
        final byte[] output = this.output;
        // op restarts at 0, so each call overwrites output from the start and outputLength covers
        // this call only.
        int op = 0;
        int count = this.groupsLeft;
        int inputEnd = inputOffset + inputLength;
        int ip = inputOffset;
        int b0, b1, b2;

        // First we need to concatenate the tail of the previous call
        // with any input bytes available now
        // and write any leading base-64 data
        switch (tailCount) {
            case 0:
                // nothing to do now
                b0 = -1;
                break;
            case 1:
                // One held byte needs two fresh bytes to complete a group. Otherwise b0 stays -1
                // and the held byte keeps waiting.
                if (ip + 2 <= inputEnd) {
                    b0 =
                            ((tailBuffer[0] & 0xff) << 16) |
                                    ((input[ip++] & 0xff) << 8) |
                                    (input[ip++] & 0xff);
                    tailCount = 0;
                } else {
                    b0 = -1;
                }
                break;
            case 2:
                if (ip + 1 <= inputEnd) {
                    b0 =
                            ((tailBuffer[0] & 0xff) << 16) |
                                    ((tailBuffer[1] & 0xff) << 8) |
                                    (input[ip++] & 0xff);
                    tailCount = 0;
                } else {
                    b0 = -1;
                }
                break;
            default:
                b0 = -1;
                break;
        }

        // The joined group is written first, so the held bytes keep their place ahead of the new
        // input.
        if (b0 != -1) {
            // supply the first base-64 block from the concatenated bytes
            output[op++] = alphabet[(b0 >> 18) & 0x3f];
            output[op++] = alphabet[(b0 >> 12) & 0x3f];
            output[op++] = alphabet[(b0 >> 6) & 0x3f];
            output[op++] = alphabet[b0 & 0x3f];

            // After 19 groups a line break is written and the count resets.
            if (--count == 0) {
                if (useCRLF) {
                    output[op++] = '\r';
                }
                output[op++] = '\n';
                count = LINE_GROUPS; // new line
            }
        }


        while (ip + 3 <= inputEnd) {

            b0 = input[ip++];
            b1 = input[ip++];
            b2 = input[ip++];

            // The & 0xff masks undo sign extension, so a byte 0xFF contributes 255, not -1.
            int val = ((b0 & 0xff) << 16) |
                    ((b1 & 0xff) << 8) |
                    (b2 & 0xFF);

            output[op++] = alphabet[(val >> 18) & 0x3F];
            output[op++] = alphabet[(val >> 12) & 0x3F];
            output[op++] = alphabet[(val >> 6) & 0x3F];
            output[op++] = alphabet[(val) & 0x3F];


            if (--count == 0) {
                if (useCRLF) {
                    output[op++] = '\r';
                }
                output[op++] = '\n';
                count = LINE_GROUPS; // new line
            }

        }


        if (finish) {
            // finish the last 1 or 2 bytes
            switch (inputEnd - ip + tailCount) {
                case 1:
                    int i = 0;
                    b0 = (tailCount > 0 ? tailBuffer[i++] : input[ip++]) & 0xff;
                    // One byte shifted left 4 fills two 6-bit digits. For example 'M' (0x4D) gives
                    // 0x4D0, which is digits 19 and 16, i.e. "TQ", plus "==" when padding is on.
                    int b = b0 << 4;
                    tailCount -= i;
                    output[op++] = alphabet[(b >> 6) & 0x3f];
                    output[op++] = alphabet[b & 0x3f];
                    if (doPadding) {
                        output[op++] = '=';
                        output[op++] = '=';
                    }
                    if (doNewLine) {
                        if (useCRLF) {
                            output[op++] = '\r';
                        }
                        output[op++] = '\n';
                    }
                    break;
                case 2:
                    i = 0;
                    // Held bytes are older, so they are taken before fresh input.
                    b0 = (tailCount > 1 ? tailBuffer[i++] : input[ip++]) & 0xff;
                    b1 = (tailCount > 0 ? tailBuffer[i++] : input[ip++]) & 0xff;
                    // Two bytes shifted left 2 fill three digits. For example "Ma" gives 0x13584,
                    // which is digits 19, 22 and 4, i.e. "TWE", plus "=" when padding is on.
                    b = (b0 << 10) | (b1 << 2);
                    tailCount -= i;
                    output[op++] = alphabet[(b >> 12) & 0x3f];
                    output[op++] = alphabet[(b >> 6) & 0x3f];
                    output[op++] = alphabet[b & 0x3f];
                    if (doPadding) {
                        output[op++] = '=';
                    }
                    if (doNewLine) {
                        if (useCRLF) {
                            output[op++] = '\r';
                        }
                        output[op++] = '\n';
                    }
                    break;
                default:
                    // terminate a partly filled line
                    if (doNewLine && op > 0 && count != LINE_GROUPS) {
                        if (useCRLF) {
                            output[op++] = '\r';
                        }
                        output[op++] = '\n';
                    }
                    break;
            }


            if (!assertionsOff && tailCount != 0) throw new AssertionError();
            if (!assertionsOff && ip != inputEnd) throw new AssertionError();
        } else {
            // Save the leftover concatenated bytes.
            switch (inputEnd - ip) {
                case 1:
                    // Appends after any bytes already held, so one held byte plus one new byte
                    // becomes a two-byte tail.
                    tailBuffer[tailCount++] = input[ip];
                    break;
                case 2:
                    tailBuffer[tailCount++] = input[ip];
                    tailBuffer[tailCount++] = input[ip + 1];
                    break;
            }
        }

        outputLength = op;
        // Storing count keeps line breaks in step across later calls.
        groupsLeft = count;
        return true;
    }
}
