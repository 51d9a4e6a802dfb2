/*
 * Converts a deregister response between a byte array and one status value, using a fixed 10-byte
 * nested layout. The layout is outer tag 0x3604, a two-byte length counting everything after the
 * first four bytes, inner tag 0x2808, inner length 2, then the two-byte status. parse checks each
 * header field in that order and throws InvalidDataException at the first mismatch. toBytes writes
 * the same fields back from status. Each step logs through OnePassLogger with strings from the two
 * decode helpers.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.sdk.exception.InvalidDataException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.auth.support.AuthStringDecoder;

public class DeregisterCmdResp {

    private static final String TAG = "DeregisterCmdResp"; //$NON-NLS-1$

    /**
     * Boxed so that an unset status is null; toBytes refuses to encode while it is null, and a
     * successful parse always sets it.
     */
    private Short status;

    public DeregisterCmdResp() {
    }

    /**
     * Checks the header fields at offsets 0, 2, 4 and 6, then reads the status at offset 8.
     * offsetRef keeps the start of the field being checked while offset has already moved past it,
     * so offset is 8 after the four checks.
     */
    public static DeregisterCmdResp parse(byte[] in) throws TlvException {
        OnePassLogger.d(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
        try {
            DeregisterCmdResp resp = new DeregisterCmdResp();
            int offset = 0, offsetRef;

            // A null array is rejected before any read, and this throw carries no message.
            if (in == null) {
                OnePassLogger.e(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
                OnePassLogger.d(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
                throw new InvalidDataException();
            }

            offsetRef = offset;
            offset += 2;
            if (ByteUtil.readShortOffset(in, offsetRef) != 0x3604) {
                OnePassLogger.e(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
                OnePassLogger.d(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
                throw new InvalidDataException(AuthStringDecoder.decode(""));
            }

            // The outer length plus the 4 header bytes must equal the array length, e.g. a field
            // of 6 for a 10-byte array. A 12-byte array with a field of 8 also passes, and bytes
            // after the status are not read.
            offsetRef = offset;
            offset += 2;
            if ((ByteUtil.readShort(in, offsetRef) + 4) != in.length) {
                OnePassLogger.e(TAG, CustomCmdsContext.decode(""), AuthStringDecoder.decode(""));
                OnePassLogger.d(TAG, CustomCmdsContext.decode(""), AuthStringDecoder.decode(""));
                throw new InvalidDataException(CustomCmdsContext.decode(""));
            }

            offsetRef = offset;
            offset += 2;
            if (ByteUtil.readShortOffset(in, offsetRef) != 0x2808) {
                OnePassLogger.e(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
                OnePassLogger.d(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
                throw new InvalidDataException(AuthStringDecoder.decode(""));
            }

            // The inner length must be exactly 2, the size of the status that follows.
            offsetRef = offset;
            offset += 2;
            if (ByteUtil.readShort(in, offsetRef) != 2) {
                OnePassLogger.e(TAG, CustomCmdsContext.decode(""), AuthStringDecoder.decode(""));
                OnePassLogger.d(TAG, CustomCmdsContext.decode(""), AuthStringDecoder.decode(""));
                throw new InvalidDataException(CustomCmdsContext.decode(""));
            }
            // Status is read at offset 8 with readShortAt, a different ByteUtil reader from the
            // ones used for the header fields.
            resp.setStatus(Short.valueOf(ByteUtil.readShortAt(in, offset)));

            OnePassLogger.d(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
            return resp;
        } catch (IndexOutOfBoundsException e) {
            String error = e.getMessage();
            OnePassLogger.e(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode("") + error);
            OnePassLogger.e(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
            OnePassLogger.d(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
            throw new InvalidDataException(AuthStringDecoder.decode(""));
        }
    }

    /**
     * Builds a new 10-byte array in the layout that parse checks.
     */
    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
        try {
            int offset = 0;

            // An unset status cannot be encoded; this throws before the buffer is allocated.
            if (this.status == null) {
                OnePassLogger.e(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
                OnePassLogger.d(TAG, AuthStringDecoder.decode(""), CustomCmdsContext.decode(""));
                throw new InvalidDataException(AuthStringDecoder.decode(""));
            }


            // 2 bytes of outer tag + 2 of outer length + 6 for inner tag, inner length and status
            // = 10.
            byte[] out = new byte[(short) (2 + 2 + 6)];

            ByteUtil.writeShortTo((short) 0x3604, out, offset);
            offset += 2;

            // Outer length = 10 - 4 = 6, the bytes after the outer header.
            ByteUtil.writeShortAt((short) (out.length - 4), out, offset);
            offset += 2;

            ByteUtil.writeShortTo((short) 0x2808, out, offset);
            offset += 2;

            // Inner length = 10 - 8 = 2, the size of the status.
            ByteUtil.writeShortAt((short) (out.length - 8), out, offset);
            offset += 2;

            // Status fills bytes 8 and 9, the last two of the buffer.
            ByteUtil.writeShort(this.status.shortValue(), out, offset);

            OnePassLogger.d(TAG, CustomCmdsContext.decode(""), AuthStringDecoder.decode(""));
            return out;
        } catch (IndexOutOfBoundsException e) {
            String error = e.getMessage();
            OnePassLogger.e(TAG, CustomCmdsContext.decode(""), AuthStringDecoder.decode("") + error);
            OnePassLogger.e(TAG, CustomCmdsContext.decode(""), AuthStringDecoder.decode(""));
            OnePassLogger.d(TAG, CustomCmdsContext.decode(""), AuthStringDecoder.decode(""));
            throw new InvalidDataException(CustomCmdsContext.decode(""));
        }
    }


    public Short getStatus() {
        return this.status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // A null status appears as the text null through string concatenation.
        return CustomCmdsContext.decode("") + this.status + AuthStringDecoder.decode("");
    }
}
