/*
 * Each reader and writer calls one ByteUtil method and turns its TlvException into an
 * AuthException, so callers handle a single exception type. readTag, readLength and readShort each
 * use a different ByteUtil reader, while readUint16 and readUint32 only forward to readShort and
 * readInt. getStatusCode combines readTag, readLength and readShort to scan a whole response for
 * one record.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;

// Little-endian TLV reads and writes of the uaf/auth classes: those of ByteUtil, failing with AuthException.
public class TLVHelper {

    public static short readTag(byte[] data, int offset) throws AuthException {
        try { return ByteUtil.readShortOffset(data, offset); } catch (TlvException e) { throw fail(e); }
    }

    public static short readLength(byte[] data, int offset) throws AuthException {
        try { return ByteUtil.readShort(data, offset); } catch (TlvException e) { throw fail(e); }
    }

    public static short readShort(byte[] data, int offset) throws AuthException {
        try { return ByteUtil.readShortAt(data, offset); } catch (TlvException e) { throw fail(e); }
    }

    /**
     * Returns a signed short, so a stored value above 32767 can only come back negative.
     */
    public static short readUint16(byte[] data, int offset) throws AuthException {
        return readShort(data, offset);
    }

    public static int readInt(byte[] data, int offset) throws AuthException {
        try { return ByteUtil.readIntAt(data, offset); } catch (TlvException e) { throw fail(e); }
    }

    /**
     * Returns a signed int, so a stored value above 2147483647 can only come back negative.
     */
    public static int readUint32(byte[] data, int offset) throws AuthException {
        return readInt(data, offset);
    }

    public static byte[] readBytes(byte[] data, int offset, int length) throws AuthException {
        try { return ByteUtil.copyRange(data, offset, length); } catch (TlvException e) { throw fail(e); }
    }

    public static void writeTag(short tag, byte[] target, int offset) throws AuthException {
        try { ByteUtil.writeShortTo(tag, target, offset); } catch (TlvException e) { throw fail(e); }
    }

    public static void writeLength(short length, byte[] target, int offset) throws AuthException {
        try { ByteUtil.writeShortAt(length, target, offset); } catch (TlvException e) { throw fail(e); }
    }

    public static void writeShort(short value, byte[] target, int offset) throws AuthException {
        try { ByteUtil.writeShort(value, target, offset); } catch (TlvException e) { throw fail(e); }
    }

    public static void writeInt(int value, byte[] target, int offset) throws AuthException {
        try { ByteUtil.writeInt(value, target, offset); } catch (TlvException e) { throw fail(e); }
    }

    public static void writeBytes(byte[] source, byte[] target, int offset) throws AuthException {
        try { ByteUtil.copyInto(source, target, offset); } catch (TlvException e) { throw fail(e); }
    }

    // the value of the status-code TLV (0x2808) in a command response, or -1
    public static short getStatusCode(byte[] data) throws AuthException {
        int offset = 0;
        // Walks records from offset 0, each a 2-byte tag and a 2-byte length followed by the
        // value. When fewer than 4 bytes are left the walk ends with -1, and empty data gives -1
        // at once.
        while (offset + 4 <= data.length) {
            short tag = readTag(data, offset);
            short length = readLength(data, offset + 2);
            if (tag == Tags.Tag_Status_Code) {
                return readShort(data, offset + 4);
            }
            // A composite tag's value holds nested records, so only its 4-byte header is skipped
            // and the walk enters them; other records skip header and value. Example: a
            // non-composite tag with length 2 at offset 0 moves the walk to 6.
            offset += Tags.isComposite(tag) ? 4 : 4 + length;
        }
        // A status value that itself reads as -1 cannot be told apart from no status found.
        return -1;
    }

    /**
     * Only the message is passed on; the TlvException is not attached as a cause.
     */
    private static AuthException fail(TlvException e) {
        return new AuthException(e.getMessage());
    }
}
