/*
 * Converts a one-byte setting value to and from a 9-byte report. The report is a 4-byte header
 * with protocol version 13318 and a length field, then an inner entry with tag 10253, a 2-byte
 * length of 1 and the value byte. parse checks every header field and the total size before
 * returning a new instance. encode first calls computeLength, which runs validate to require a
 * non-null value, then writes the same layout and checks that exactly the computed number of bytes
 * was filled. Length fields count only bytes after the header, so a valid report carries 5.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.storage2.ImageInfo;

public class OpenSettingsCommand {
    /**
     * Boxed so that null can mean unset. validate rejects null, which stops encode until setValue
     * has supplied a byte.
     */
    private Byte value;
    private static final String logTag = "OpenSettingsCmd";

    /**
     * Accepts only a report whose length field plus 4 equals the array size and whose content ends
     * exactly there. That means a 9-byte array whose length field is 5; anything else throws
     * TlvException.
     */
    public static OpenSettingsCommand parse(final byte[] reportDescriptor) throws TlvException {
        OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));

        try {
            OpenSettingsCommand openSettingsCmd = new OpenSettingsCommand();

            int index = 0;
            // Checked before any read, so null input gives TlvException rather than a null
            // dereference.
            if (reportDescriptor == null) {
                OnePassLogger.e(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
                OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
                throw new TlvException();
            }

            /* Protocol version */
            short tagProtocolVer = ByteUtil.readShortOffset(reportDescriptor, index);
            if (tagProtocolVer != 13318) {
                OnePassLogger.e(logTag, ImageInfo.decryptString(""),
                        AppRegistration.decryptString(""));
                OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
                throw new TlvException( ImageInfo.decryptString(""));
            }
            index += 2;

            /* Report length */
            short reportLength = ByteUtil.readShort(reportDescriptor, index);
            // Rejects trailing or missing bytes before the body is read. For example, a 10-byte
            // array with length field 5 fails here.
            if (reportLength + 4/* include protocol version and report length */ != reportDescriptor.length) {
                OnePassLogger.e(logTag, AppRegistration.decryptString(""),
                        ImageInfo.decryptString(""));
                OnePassLogger.d(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
                throw new TlvException( AppRegistration.decryptString(""));
            }
            index += 2;

            /* Value */
            short tagValue = ByteUtil.readShortOffset(reportDescriptor, index);
            if (tagValue != 10253) {
                OnePassLogger.e(logTag, ImageInfo.decryptString(""),
                        AppRegistration.decryptString(""));
                OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
                throw new TlvException( ImageInfo.decryptString(""));
            }
            index += 2;

            // The inner length must be exactly 1 because the entry holds a single byte.
            short valueLength = ByteUtil.readShortOffset(reportDescriptor, index);
            if (valueLength != 1) {
                OnePassLogger.e(logTag, AppRegistration.decryptString(""),
                        ImageInfo.decryptString(""));
                OnePassLogger.d(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
                throw new TlvException( AppRegistration.decryptString(""));
            }
            index += 2;

            // The byte is autoboxed into the Byte field, so a parsed instance always has a
            // non-null value.
            openSettingsCmd.setValue(reportDescriptor[index]);
            index += 1;

            // index is now 9, so this passes only when the length field is 5. Together with the
            // size check above, it rejects a declared body longer than the one entry read.
            if (reportLength + 4/* include protocol length and report length */ != index) {
                OnePassLogger.e(logTag, ImageInfo.decryptString(""),
                        AppRegistration.decryptString(""));
                OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
                throw new TlvException( ImageInfo.decryptString(""));
            }

            OnePassLogger.d(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
            return openSettingsCmd;
        } catch (IndexOutOfBoundsException ioobex) {
            // Reached when a read goes past the end of the array, for example with a 3-byte input.
            // The original message is added to the log before a TlvException replaces it.
            OnePassLogger.e(logTag, AppRegistration.decryptString(""),
                    ImageInfo.decryptString("")+ioobex.getMessage());
            OnePassLogger.e(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
            OnePassLogger.d(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
            throw new TlvException( AppRegistration.decryptString(""));
        }
    }

    /**
     * Returns 9 whenever validate passes: 4 header bytes, 4 for the inner tag and length, and 1
     * for the value. A validation failure is rethrown unchanged.
     */
    short computeLength() throws TlvException {
        OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
        try {
            validate();
        } catch (TlvException e) {
            OnePassLogger.e(logTag, ImageInfo.decryptString(""),
                    AppRegistration.decryptString("")+e.getMessage());
            OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
            throw e;
        }

        short length = 4; /* protocol version and report length */
        length += 4; /* value tag and value length */
        length += 1; /* value */

        OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
        return length;
    }

    /**
     * Only the value field is checked. It returns true or throws, never false.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));

        /* value */
        if (this.value == null) {
            OnePassLogger.e(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
            OnePassLogger.d(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
            throw new TlvException( AppRegistration.decryptString(""));
        }

        OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
        return true;
    }

    public byte[] encode() throws TlvException {
        OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));

        try {
            // Throws before allocating anything if value is null, because computeLength calls
            // validate.
            short reportLength = this.computeLength();

            // The array is sized 9, and the length field written below holds 9 - 4 = 5.
            byte[] reportDescriptor = new byte[reportLength];
            int index = 0;

            /* protocol version */
            ByteUtil.writeShortTo(
                    (short) 13318,
                    reportDescriptor, index
            );
            index += 2;

            /* report length */
            ByteUtil.writeShortAt(
                    (short) (reportLength - 4), /* exclude Protocol version 2 Byte and length 2 Byte */
                    reportDescriptor, index
            );
            index += 2;

            /* value */
            ByteUtil.writeShortTo(
                    (short) 10253,
                    reportDescriptor, index
            );
            index += 2;

            ByteUtil.writeShortAt(
                    (short) 1,
                    reportDescriptor, index
            );
            index += 2;

            // Unboxing cannot hit null here because validate already ran inside computeLength.
            reportDescriptor[index] = this.value;
            index += 1;

            // Guards that the writes filled the array exactly, so computeLength and the layout
            // written here must change together.
            if (index != reportLength) {
                OnePassLogger.e(logTag, ImageInfo.decryptString(""),
                        AppRegistration.decryptString(""));
                OnePassLogger.d(logTag, ImageInfo.decryptString(""), AppRegistration.decryptString(""));
                throw new TlvException( ImageInfo.decryptString(""));
            }

            OnePassLogger.d(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
            return reportDescriptor;
        } catch (IndexOutOfBoundsException ioobex) {
            // Converts an out-of-range write into the same exception type that parse uses.
            OnePassLogger.e(logTag, AppRegistration.decryptString(""),
                    ImageInfo.decryptString("")+ioobex.getMessage());
            OnePassLogger.e(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
            OnePassLogger.d(logTag, AppRegistration.decryptString(""), ImageInfo.decryptString(""));
            throw new TlvException( AppRegistration.decryptString(""));
        }
    }

    public Byte getValue() {
        return value;
    }

    public void setValue(Byte value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Builds text around the value from decryptString calls. A null value prints as "null".
        return ImageInfo.decryptString("") + value +
                AppRegistration.decryptString("");
    }
}
