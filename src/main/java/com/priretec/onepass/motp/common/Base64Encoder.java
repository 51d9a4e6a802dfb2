package com.priretec.onepass.motp.common;

class Base64Encoder extends Coder {
  /**
   * The number of output bytes per group of input bytes
   */
  private static final int OUTPUT_UNIT = 4;

  /**
   * The number of outputs units to output per line.
   */
  public static final int CHUNKS_PER_LINE = 19;

  /**
   * Whether each line break is written as CR LF instead of a single LF.
   */
  public final boolean carriageReturn;

  /**
   * Whether a line break is written after every CHUNKS_PER_LINE output units and at the end of the
   * output.
   */
  public final boolean lineBreaks;

  /**
   * Whether the output is padded with '='.
   */
  public final boolean padding;

  /**
   * BASE64 alphabet string, when not doing URL-safe encode.
   */
  private static final byte[] STANDARD_ALPHABET =
    { (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
        (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
        (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
        (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
        (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
        (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
        (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/' };

  /**
   * BASE64 alphabet string, when doing URL-safe encode.
   */
  private static final byte[] URL_SAFE_ALPHABET =
    { (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
        (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
        (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
        (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
        (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
        (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
        (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '-', (byte) '_' };

  /**
   * Holds the leftover partial input group (1 or 2 bytes) from the previous call, to be combined
   * with the next block of input.
   */
  private final byte[] buffer;

  /**
   * Number of bytes held in buffer.
   */
  int bufferCount;

  /**
   * active encoding alphabet.
   */
  private final byte[] alphabet;

  /**
   * If this goes to zero, it is time to add a CRLF
   */
  private int chunksLeftInLine;

  /**
   * Constructor.
   *
   * @param encodeOptions option flags ORed together: 1 turns off padding, 2 turns off line breaks,
   *          4 writes CR LF line breaks, 8 selects the URL-safe alphabet.
   * @param result output buffer
   */
  public Base64Encoder(int encodeOptions, byte[] result) {
    this.output = result;
    this.padding = (encodeOptions & 1) == 0;
    this.lineBreaks = (encodeOptions & 2) == 0;
    this.carriageReturn = (encodeOptions & 4) != 0;
    this.alphabet = ((encodeOptions & 8) == 0)? STANDARD_ALPHABET : URL_SAFE_ALPHABET;
    buffer = new byte[2];
    bufferCount = 0;
    chunksLeftInLine = lineBreaks? CHUNKS_PER_LINE : -1;
  }

  /**
   * Returns the size of the output buffer to allocate for encoding the given number of bytes.
   *
   * @param inputLength length of the input
   * @return output buffer size
   */
  @Override
  public int getOutputSize(int inputLength) {
    return inputLength * 8 / 5 + 10;
  }

  /**
   * Encode arbitrary number of bytes to base64
   *
   * @param input input bytes.
   * @param inputOffset Index into <code>input</code> array of where to start reading
   * @param inputLength input number of bytes to read from
   * @param finish true if the end of data is reached.
   * @return always true
   */
  @Override
  public boolean process(byte[] input, int inputOffset, int inputLength, boolean finish) {
    final byte[] encodingTable = alphabet;
    final byte[] out = output;
    int chunks = chunksLeftInLine;

    /*
     * get 3 input bytes store in n, starting with the bytes left over from the previous call
     */
    int n;
    int inLen = inputOffset + inputLength; // last+1 index to read
    int inOffset = inputOffset;
    switch (bufferCount) { // 1,2 or 0
      case 0:// nothing left over
        n = -1;
        break;
      case 1:// one leftover
        if (inOffset + 2 <= inLen) {
          n = ((buffer[0] & 0xff) << 16);
          n |= ((input[inOffset++] & 0xff) << 8);
          n |= (input[inOffset++] & 0xff);
          bufferCount = 0;
          break;
        }
        n = -1; // go fill buffer
        break;
      case 2:// two leftover
        if (inOffset + 1 <= inLen) {
          n = ((buffer[0] & 0xff) << 16);
          n |= ((buffer[1] & 0xff) << 8);
          n |= (input[inOffset++] & 0xff);
          bufferCount = 0;
          break;
        }
        n = -1; // go fill buffer
        break;
      default:
        n = -1;
        break;
    }

    /*
     * convert n to 4 encode bytes
     */
    int outOffset = 0;
    if (n != -1) {
      out[0] = encodingTable[(n >> 18) & 0x3f];
      out[1] = encodingTable[(n >> 12) & 0x3f];
      out[2] = encodingTable[(n >> 6) & 0x3f];
      out[3] = encodingTable[n & 0x3f];
      outOffset = 4;

      if ((--chunks) == 0) {
        if (carriageReturn) {
          out[outOffset++] = 13;
        }
        out[outOffset++] = 10;
        chunks = CHUNKS_PER_LINE;
      }
    }

    while (inOffset + 3 <= inLen) {
      /*
       * we get 3 bytes from input. loop invariant: at least 3 bytes remain in input.
       */
      n = ((input[inOffset++] & 0xff) << 16);
      n |= ((input[inOffset++] & 0xff) << 8);
      n |= (input[inOffset++] & 0xff);

      // encode these 24 bits n as 4 output units at out[outOffset].
      out[outOffset + 0] = encodingTable[(n >> 18) & 0x3f];
      out[outOffset + 1] = encodingTable[(n >> 12) & 0x3f];
      out[outOffset + 2] = encodingTable[(n >> 6) & 0x3f];
      out[outOffset + 3] = encodingTable[n & 0x3f];
      outOffset += OUTPUT_UNIT;
      if ((--chunks) == 0) {
        if (carriageReturn) {
          out[outOffset++] = 13;
        }
        out[outOffset++] = 10;
        chunks = CHUNKS_PER_LINE;
      }

    } // done 3-byte blocks

    if (finish) {
      /*
       * Encode the leftover bytes
       */

      if (inOffset - bufferCount == inLen - 1) {
        // We have just one more byte of input
        // 1 input byte ==> 12 bits (zero-padded) --> 2 output units
        int taken = 0;
        n = bufferCount > 0? buffer[taken++] : input[inOffset++];
        int idx = ((n & 0xff) << 4);
        bufferCount -= taken;

        out[outOffset++] = encodingTable[(idx >> 6) & 0x3f];
        out[outOffset++] = encodingTable[idx & 0x3f];

        if (padding) {
          // 2 '=' signs at end of output stream
          out[outOffset++] = '=';
          out[outOffset++] = '=';
        }
        if (lineBreaks) {
          if (carriageReturn) {
            out[outOffset++] = 13;
          }
          out[outOffset++] = 10;
        }
      } else if (inOffset - bufferCount == inLen - 2) {
        // We have two more bytes of input
        // 2 input bytes ==> 18 bits (zero-padded) --> 3 output units
        int n1;
        int taken = 0;
        n = bufferCount > 1? buffer[taken++] : input[inOffset++];
        n1 = bufferCount > 0? buffer[taken++] : input[inOffset++];
        /* put byte1 up near the sign bit, byte 2 in next slot down. */
        int idx = ((n & 0xff) << 10) | ((n1 & 0xff) << 2);
        bufferCount -= taken;
        out[outOffset++] = encodingTable[(idx >> 12) & 0x3f];
        out[outOffset++] = encodingTable[(idx >> 6) & 0x3f];
        out[outOffset++] = encodingTable[idx & 0x3f]; // lowest 6 bits of idx

        if (padding) {
          // Only output 1 '='
          out[outOffset++] = '=';
        }
        if (lineBreaks) {
          if (carriageReturn) {
            out[outOffset++] = 13;
          }
          out[outOffset++] = 10;
        }
      } else if (lineBreaks && outOffset > 0) {
        // add the final CRLF if there was any output at all,
        // but only if the last set is short.
        if (chunks != CHUNKS_PER_LINE) {
          if (carriageReturn) {
            out[outOffset++] = 13;
          }
          out[outOffset++] = 10;
        }
      }

      assert bufferCount == 0;
      assert inOffset == inLen;
    } else {
      // Save unprocessed input bytes to buffer for processing next time
      if (inOffset == inLen - 1) {
        buffer[bufferCount++] = input[inOffset];
      } else if (inOffset == inLen - 2) {
        buffer[bufferCount++] = input[inOffset];
        buffer[bufferCount++] = input[inOffset + 1];
      }
    } // end if else
    outputLength = outOffset;
    chunksLeftInLine = chunks;
    return true;
  }
}
