/*
 * Builds and checks a request made of only the 4-byte header. encode returns the protocol version
 * 13313 and a length field of 0. validate accepts an array only if it has exactly that size,
 * version and length, and throws TlvException otherwise. Both methods are static and share no
 * state except the log tag.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.tlv.TlvPacket;
import com.priretec.fido.core.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.ui.pin.PinUtil;

public class GetInfoCommand {
    private static final String logTag = "GetInfoCmd";

    public static byte[] encode() throws TlvException {
        OnePassLogger.d(logTag, TlvPacket.decryptString(""), PinUtil.decryptString(""));

        // The array holds only the 2-byte version and the 2-byte length, so the length field
        // written below is 4 - 4 = 0.
        short reportLength = 4;
        byte[] reportDescriptor = new byte[reportLength];

        /* protocol version */
        ByteUtil.writeShortTo(
                (short) 13313,
                reportDescriptor, 0
        );

        /* report length */
        ByteUtil.writeShortAt(
                (short) (reportLength - 4), /* exclude Protocol version 2 Byte and length 2 Byte */
                reportDescriptor, 2
        );

        OnePassLogger.d(logTag, TlvPacket.decryptString(""), PinUtil.decryptString(""));
        return reportDescriptor;
    }

    /**
     * Returns true on success and never returns false. A mismatch raises TlvException instead, so
     * callers must catch rather than test the result.
     */
    public static boolean validate(final byte[] reportDescriptor) throws TlvException {
        OnePassLogger.d(logTag, PinUtil.decryptString(""), TlvPacket.decryptString(""));

        // The size check runs before the reads, so both shorts lie inside the array.
        if (reportDescriptor.length != 4) {
            OnePassLogger.e(logTag, PinUtil.decryptString(""),
                    TlvPacket.decryptString(""));
            OnePassLogger.d(logTag, PinUtil.decryptString(""), TlvPacket.decryptString(""));
            throw new TlvException( PinUtil.decryptString(""));
        }

        try {
            int index = 0;

            /* Protocol version */
            short tagProtocolVer = ByteUtil.readShortOffset(reportDescriptor, index);
            if (tagProtocolVer != 13313) {
                OnePassLogger.e(logTag, TlvPacket.decryptString(""),
                        PinUtil.decryptString(""));
                OnePassLogger.d(logTag, TlvPacket.decryptString(""), PinUtil.decryptString(""));
                throw new TlvException( TlvPacket.decryptString(""));
            }
            index += 2;

            /* Report length */
            short reportLength = ByteUtil.readShort(reportDescriptor, index);
            // A non-zero length would mean a body follows the header, which encode never produces.
            if (reportLength != 0) {
                OnePassLogger.e(logTag, PinUtil.decryptString(""),
                        TlvPacket.decryptString(""));
                OnePassLogger.d(logTag, PinUtil.decryptString(""), TlvPacket.decryptString(""));
                throw new TlvException( PinUtil.decryptString(""));
            }

        } catch (TlvException e) {
            // After the OnePassLogger calls, the same exception object is rethrown, so callers see
            // its original message.
            OnePassLogger.e(logTag, TlvPacket.decryptString(""),
                    PinUtil.decryptString("")+e.getMessage());
            OnePassLogger.e(logTag, TlvPacket.decryptString(""), PinUtil.decryptString(""));
            OnePassLogger.d(logTag, TlvPacket.decryptString(""), PinUtil.decryptString(""));
            throw e;
        }

        return true;
    }
}
