/*
 * Parses one DER element starting at its tag byte at offset, copying the content into fieldBytes
 * and recording the element's total size in value.
 */
package com.dalleria.oms.auth.utility.crypto;

/** One DER element read at an offset: its whole encoded size (getValue) and its content. */
public class EncodedLength {
    /**
     * segmentCount, segments and lastSegment keep their empty defaults, because the constructor
     * never sets them.
     */
    public int segmentCount = 0;
    public byte[][] segments = new byte[0][];
    public byte[] mainSegment;
    public byte[] lastSegment = new byte[0];
    public byte[] fieldBytes;
    private final int value;

    public EncodedLength(byte[] data, int offset) throws CryptoException {
        if (data == null || offset + 2 > data.length) {
            throw new CryptoException("short DER element");
        }
        // Short form: 02 03 01 00 01 at offset 0 gives len 3, content 01 00 01 and value 5.
        int pos = offset + 1;
        int len = data[pos++] & 0xff;
        // Long form: 30 82 01 0A gives n 2, len 0x010A = 266 and value 4 + 266 = 270.
        if (len > 0x80) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (data[pos++] & 0xff);
            }
        }
        // Content that runs past the end of the array is rejected with CryptoException.
        if (pos + len > data.length) {
            throw new CryptoException("short DER element");
        }
        fieldBytes = new byte[len];
        System.arraycopy(data, pos, fieldBytes, 0, len);
        // mainSegment and fieldBytes are the same array, so changing one changes the other.
        mainSegment = fieldBytes;
        value = pos + len - offset;
    }

    public int getValue() {
        return value;
    }
}
