/*
 * Converts an open-settings response between a byte array and a status value. It uses the same
 * 10-byte nested layout as the deregister response, except that the outer tag is 0x3606. parse
 * checks outer tag, outer length, inner tag 0x2808 and inner length 2 in that order, then reads
 * the status at offset 8. toBytes first gets the buffer size from computeLength, which calls
 * validateStatus, so an unset status stops encoding before any byte is written.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.util.StringDecoder;
import com.priretec.fido.sdk.exception.InvalidDataException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.CustomCmdsContext;

public class OpenSettingsCmdResp {

    private static final String TAG = "OpenSettingsCmdResp"; //$NON-NLS-1$

    /**
     * Boxed so that an unset status is null; validateStatus rejects that state, and a successful
     * parse always sets it.
     */
    private Short status;

    public OpenSettingsCmdResp() {
    }

    /**
     * Header fields are checked at offsets 0, 2, 4 and 6, and the status is read at 8. offsetRef
     * holds each field's start while offset has already advanced past it.
     */
    public static OpenSettingsCmdResp parse(byte[] in) throws TlvException {
        OnePassLogger.d(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
        try {
            OpenSettingsCmdResp resp = new OpenSettingsCmdResp();
            int offset = 0, offsetRef;

            // A null array throws before any read, with no message.
            if (in == null) {
                OnePassLogger.e(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
                throw new InvalidDataException();
            }

            offsetRef = offset;
            offset += 2;
            if (ByteUtil.readShortOffset(in, offsetRef) != 0x3606) {
                OnePassLogger.e(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
                throw new InvalidDataException(StringDecoder.decode(""));
            }

            // The length field plus 4 must equal the array length. For example, 6 + 4 = 10 for the
            // standard packet, while a longer array with a matching field passes and its extra
            // trailing bytes are ignored.
            offsetRef = offset;
            offset += 2;
            if ((ByteUtil.readShort(in, offsetRef) + 4) != in.length) {
                OnePassLogger.e(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
                OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
                throw new InvalidDataException(CustomCmdsContext.decode(""));
            }

            offsetRef = offset;
            offset += 2;
            if (ByteUtil.readShortOffset(in, offsetRef) != 0x2808) {
                OnePassLogger.e(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
                throw new InvalidDataException(StringDecoder.decode(""));
            }

            offsetRef = offset;
            offset += 2;
            // The inner length must be exactly 2, matching the two-byte status read next.
            if (ByteUtil.readShort(in, offsetRef) != 2) {
                OnePassLogger.e(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
                OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
                throw new InvalidDataException(CustomCmdsContext.decode(""));
            }
            resp.setStatus(Short.valueOf(ByteUtil.readShortAt(in, offset)));

            OnePassLogger.d(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
            return resp;
        } catch (IndexOutOfBoundsException e) {
            String error = e.getMessage();
            OnePassLogger.e(TAG, StringDecoder.decode(""), CustomCmdsContext.decode("") + error);
            OnePassLogger.e(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
            throw new InvalidDataException(StringDecoder.decode(""));
        }
    }

    /**
     * Adds up five two-byte fields (outer tag, outer length, inner tag, inner length, status) to
     * get 10. The total does not depend on status, but validateStatus is called among the steps,
     * so a null status throws here instead of at the write.
     */
    private short computeLength() throws TlvException {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
        try {
            short dataLength = 0;

            dataLength += 2;

            dataLength += 2;



            dataLength += 2;

            validateStatus();
            dataLength += 2;

            dataLength += 2;

            short length = dataLength;
            OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
            return length;
        } catch (InvalidDataException ne) {
            String error = ne.getMessage();
            OnePassLogger.e(TAG, CustomCmdsContext.decode(""), StringDecoder.decode("") + error);
            OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
            throw ne;
        }
    }

    /**
     * Package-private check used by computeLength. It either returns true or throws, so its result
     * is never false, and computeLength ignores it.
     */
    boolean validateStatus() throws TlvException {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
        if (this.status == null) {
            OnePassLogger.e(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
            throw new InvalidDataException(CustomCmdsContext.decode(""));
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
        return true;
    }

    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
        try {
            // Called first so the null-status check runs before allocation; it returns 10.
            short length1 = computeLength();
            int offset = 0;

            byte[] out = new byte[length1];

            ByteUtil.writeShortTo((short) 0x3606, out, offset);
            offset += 2;

            // Outer length = 10 - 4 = 6, the bytes after the outer tag and length.
            ByteUtil.writeShortAt((short) (out.length - 4), out, offset);
            offset += 2;

            ByteUtil.writeShortTo((short) 0x2808, out, offset);
            offset += 2;

            // Inner length = 10 - 8 = 2, the size of the status.
            ByteUtil.writeShortAt((short) (out.length - 8), out, offset);
            offset += 2;

            // Status fills bytes 8 and 9, the end of the buffer.
            ByteUtil.writeShort(this.status.shortValue(), out, offset);

            // the packet must be exactly 10 bytes long
            if (10 != out.length) {
                OnePassLogger.e(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
                OnePassLogger.d(TAG, CustomCmdsContext.decode(""), StringDecoder.decode(""));
                throw new InvalidDataException(CustomCmdsContext.decode(""));
            }

            OnePassLogger.d(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
            return out;
        } catch (IndexOutOfBoundsException e) {
            String error = e.getMessage();
            OnePassLogger.e(TAG, StringDecoder.decode(""), CustomCmdsContext.decode("") + error);
            OnePassLogger.e(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), CustomCmdsContext.decode(""));
            throw new InvalidDataException(StringDecoder.decode(""));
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
        // A null status is rendered as the text null by string concatenation.
        return CustomCmdsContext.decode("") + this.status + StringDecoder.decode("");
    }
}
