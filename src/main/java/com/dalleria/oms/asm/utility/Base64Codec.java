/*
 * Static entry points for Base64 decoding and encoding, steered by the bit flags below, which can
 * be OR-ed together. Each call creates a fresh Base64Decoder or Base64Encoder, sizes its output
 * array, and runs one process call with finish set, so no bytes are held back. Decoding trims the
 * result to the bytes actually produced. Encoding computes the exact output length before it
 * starts.
 */
package com.dalleria.oms.asm.utility;

import com.priretec.fido.tlv.TlvMessage;
import com.dalleria.oms.asm.enroll.SdCardFileIo;

import java.io.UnsupportedEncodingException;

class Base64Codec {

    public final static int DEFAULT = 0;
    public final static int NO_PADDING = 1;
    public final static int NO_WRAP = 2;
    public final static int CRLF = 4;
    public final static int URL_SAFE = 8;
    public final static int NO_CLOSE = 16;

    private Base64Codec() {
    }


    public static byte[] decodeBytes(byte[] input, int flags) {
        return decodeRange(input, 0, input.length, flags);
    }


    public static byte[] decodeRange(byte[] input, int offset, int length, int flags) {


        // length*3/4 bounds the decoded size, e.g. 8 input characters allow at most 6 bytes.
        Base64Decoder decoder = new Base64Decoder(flags, new byte[length * 3 / 4]);        // upper bound

        // A false return from the decoder is turned into an IllegalArgumentException.
        if (!decoder.process(input, offset, length, true)) {
            throw new IllegalArgumentException(TlvMessage.decryptString(""));
        }


        // Returns the buffer itself when the decoder filled it exactly; otherwise it returns a
        // copy trimmed to outputLength.
        if (decoder.outputLength == decoder.output.length) {
            return decoder.output;
        }

        byte[] temp = new byte[decoder.outputLength];
        System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
        return temp;
    }

    ;


    public static byte[] decodeString(String input, int flags) {
        // String.getBytes uses the platform default charset.
        return decodeBytes(input.getBytes(), flags);
    }


    public static byte[] encodeBytes(byte[] input, int flags) {
        return encodeRange(input, 0, input.length, flags);
    }


    public static byte[] encodeRange(byte[] input, int offset, int length, int flags) {

        // Output is left null so the exact size can be computed from the encoder's flags before
        // the buffer is allocated.
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // Compute output length.
        int output_len = (length / 3) * 4;
        // Each full 3-byte group gives 4 characters. A leftover of 1 or 2 bytes gives 4 characters
        // with padding, or 2 or 3 without, so 5 bytes yield 8 padded or 7 unpadded characters.
        if (encoder.doPadding) {
            if (length % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (length % 3) {
                case 0:
                    break;
                case 1:
                    output_len += 2;
                    break;
                case 2:
                    output_len += 3;
                    break;
            }
        }
        // Count number of newlines
        if (encoder.doNewLine && length > 0) {
            // Adds one line break per 57 input bytes (19 groups), rounded up, which includes the
            // break after the last line. So 57 bytes add one break and 58 add two, and each break
            // takes two bytes with CRLF.
            output_len += (((length - 1) / (3 * Base64Encoder.LINE_GROUPS)) + 1) * (encoder.useCRLF ? 2 : 1);
        }


        encoder.output = new byte[output_len];
        encoder.process(input, offset, length, true);

        // This check runs only when Java assertions are enabled, and it ties the sizing above to
        // how the encoder emits characters and breaks.
        assert encoder.outputLength == output_len;


        return encoder.output;
    }

    ;


    public static String encodeToString(byte[] input, int flags) {
        try {
            // The charset name comes from TlvMessage.decryptString. An
            // UnsupportedEncodingException becomes an AssertionError.
            return new String(encodeBytes(input, flags), TlvMessage.decryptString(""));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }


    public static String encodeRangeToString(byte[] input, int offset, int length, int flags) {
        try {
            // Same as encodeToString but for a slice of the input, with the charset name taken
            // from SdCardFileIo.xorDecode.
            return new String(encodeRange(input, offset, length, flags), SdCardFileIo.xorDecode(""));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    ;

}
