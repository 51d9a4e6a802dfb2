/*
 * Reads and writes little-endian 16- and 32-bit integers and copies byte ranges for the TLV
 * parsing code. Reads wrap the caller's array in a ByteBuffer window at the given offset, and
 * writes encode into a small buffer and then copy it into the target with System.arraycopy. Every
 * failure a helper catches, such as a null array, a bad offset or too few bytes, is rethrown as a
 * TlvException without the original cause. Several public methods share one body or only delegate,
 * so they behave the same.
 */
package com.priretec.fido.bytes;

import static com.priretec.fido.util.StringCodec.unscrambleString;
import static com.dalleria.oms.asm.utility.RandomKeyGenerator.unscramble;

import com.priretec.fido.core.exception.TlvException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtil {
    /**
     * Encodes least significant byte first; for example 0x01020304 becomes {0x04, 0x03, 0x02,
     * 0x01}.
     */
    public static byte[] intToBytes(int x) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(x);
        return buffer.array();
    }

    public static byte[] shortToBytes(short x) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(x);
        return buffer.array();
    }

    /**
     * Reads the four bytes at index 0.
     */
    public static int readInt(byte[] bytes) throws TlvException {
        return readIntAt(bytes, 0);
    }

    // the form in which the oms files call readIntAt
    public static int readInt(byte[] bytes, int offset) throws TlvException {
        return readIntAt(bytes, offset);
    }

    /**
     * The wrapped buffer's position starts at offset and its limit is offset + 4, so getInt reads
     * exactly bytes[offset..offset+3]. If fewer than four bytes remain, wrap throws and the catch
     * below turns that into a TlvException.
     */
    public static int readIntAt(byte[] bytes, int offset) throws TlvException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getInt();
        } catch (Exception e) {
            throw new TlvException(unscrambleString(""));
        }
    }

    /**
     * The result is signed: bytes {0x00, 0x80} give -32768. Callers that use the value as a length
     * must check it for negatives. readShortAt and readShortOffset give the same result for the
     * same input.
     */
    public static short readShort(byte[] bytes, int offset) throws TlvException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getShort();
        } catch (Exception e) {
            throw new TlvException(unscramble(""));
        }
    }

    /**
     * Reads the two bytes at index 0 through readShortAt.
     */
    public static short readShortAtStart(byte[] bytes) throws TlvException {
        return readShortAt(bytes, 0);
    }

    public static short readShortAt(byte[] bytes, int offset) throws TlvException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getShort();
        } catch (Exception e) {
            throw new TlvException(unscramble(""));
        }
    }

    public static short readShortOffset(byte[] bytes, int offset) throws TlvException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, 2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            return buffer.getShort();
        } catch (Exception e) {
            throw new TlvException(unscramble(""));
        }
    }

    /**
     * Returns a new array holding source[offset..offset+length-1]. A negative length is rejected
     * before allocation, and a range running past the source end is caught from arraycopy.
     */
    public static byte[] copyRange(byte[] source, int offset, int length) throws TlvException {
        if (length < 0) {
            throw new TlvException(unscrambleString(""));
        }
        // A zero length gives null, not an empty array, so fields parsed from empty elements end
        // up null.
        if (length == 0) {
            return null;
        }
        try {
            byte[] result = new byte[length];
            System.arraycopy(source, offset, result, 0, length);
            return result;
        } catch (Exception e) {
            throw new TlvException(unscramble(""));
        }
    }

    /**
     * Writes x as four little-endian bytes at target[offset..offset+3]. System.arraycopy checks
     * bounds before copying, so a bad offset fails without writing any byte.
     */
    public static void writeInt(int x, byte[] target, int offset) throws TlvException {
        byte[] bytes = intToBytes(x);
        try {
            System.arraycopy(bytes, 0, target, offset, 4);
        } catch (Exception e) {
            throw new TlvException(unscrambleString(""));
        }
    }

    /**
     * Delegates to writeShort with the same arguments.
     */
    public static void writeShortAt(short x, byte[] target, int offset) throws TlvException {
        writeShort(x, target, offset);
    }

    /**
     * Writes x as two little-endian bytes at target[offset] and target[offset+1].
     */
    public static void writeShort(short x, byte[] target, int offset) throws TlvException {
        byte[] bytes = shortToBytes(x);
        try {
            System.arraycopy(bytes, 0, target, offset, 2);
        } catch (Exception e) {
            throw new TlvException(unscramble(""));
        }
    }

    /**
     * Delegates to writeShort with the same arguments.
     */
    public static void writeShortTo(short x, byte[] target, int offset) throws TlvException {
        writeShort(x, target, offset);
    }

    /**
     * Copies all of source into target starting at offset. The call fails if target has fewer than
     * offset + source.length bytes.
     */
    public static void copyInto(byte[] source, byte[] target, int offset) throws TlvException {
        try {
            System.arraycopy(source, 0, target, offset, source.length);
        } catch (Exception e) {
            throw new TlvException(unscrambleString(""));
        }
    }
}
