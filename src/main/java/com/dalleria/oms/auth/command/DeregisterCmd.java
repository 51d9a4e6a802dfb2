/*
 * Reads and writes one tag-length-value byte message: an outer command header, a one-byte type
 * parameter, an optional data block and two required blocks. fromBytes walks the array from front
 * to back, checks each tag and length, and fills the fields through the setters. toBytes builds
 * the array in the same order after getLength sizes it, and getLength calls validate first. A
 * caller sets the fields with fromBytes or with the setters before calling toBytes, which throws
 * TlvException if the type or either block is still null.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.StringCodec;

import java.util.Arrays;

/**
 * Holds the decoded parts of the message as plain references, and any of them may be null until
 * set.
 */
public class DeregisterCmd {

    private static final String TAG = "DeregisterCmd";

    private Byte   type;            // Required
    private byte[] firstBlock;      // Required
    private byte[] secondBlock;     // Required
    private byte[] optionalData;    // Option

    /**
     * Creates a new {@link DeregisterCmd} object from the byte array.
     *
     * @param data a byte array containing the DeregisterCmd object.
     * @return a {@link DeregisterCmd} object containing the byte array.
     * @throws TlvException if the byte array is missing or malformed.
     */
    public static DeregisterCmd fromBytes(byte[] data) throws TlvException {
        // The parse is a single forward pass, and every format failure ends in a TlvException,
        // including index errors from reading past the end of a short array.
        OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));

        try {
            DeregisterCmd deregisterCmd = new DeregisterCmd();
            if (data == null) {
                OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                throw new TlvException();
            }

            // Bytes 0-1 must carry the outer command tag. Anything else is rejected before any
            // field is set.
            if (ByteUtil.readShortOffset(data, 0) != (short) 0x3404) { // command tag
                OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                throw new TlvException(StringCodec.decodeString(""));
            }

            // Command length must cover the rest of the array
            if (ByteUtil.readShort(data, 2) + 4 != data.length) {
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                throw new TlvException(RegisterCmdResp.decryptString(""));
            }

            // Bytes 4-5 open the parameter block, which must come directly after the outer header.
            if (ByteUtil.readShortOffset(data, 4) != (short) 0x280D) { // parameter tag
                OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                throw new TlvException(StringCodec.decodeString(""));
            }

            // Check Deregistration Param Length
            int paramLength = ByteUtil.readShortOffset(data, 6);
            // The parameter block holds exactly one byte, the type, so any other length is
            // refused.
            if (paramLength != 1) {
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                throw new TlvException(RegisterCmdResp.decryptString(""));
            }
            // Type
            deregisterCmd.setType(data[8]);

            // Offset 9 is the first byte after the 4-byte header and the 5-byte parameter block,
            // whatever the type value.
            int offset = paramLength + 8;
            short tag = ByteUtil.readShortOffset(data, offset);
            // The optional block is recognised only by its tag at offset 9. With a 3-byte payload
            // the offset moves to 9 + 3 + 4 = 16, where the first-block tag must then sit.
            if (tag == (short) 0x2804) { // Any Data
                short length = ByteUtil.readShortOffset(data, offset + 2);
                deregisterCmd.setOptionalData(ByteUtil.copyRange(data, offset + 4, length));
                offset += length + 4;
                tag = ByteUtil.readShortOffset(data, offset);
            }

            // With or without optional data, the next block must be the first block, so an unknown
            // tag here fails the parse.
            if (tag != (short) 0x2e09) { // first block
                OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                throw new TlvException(StringCodec.decodeString(""));
            }

            short firstLength = ByteUtil.readShortOffset(data, offset + 2);
            deregisterCmd.setFirstBlock(ByteUtil.copyRange(data, offset + 4, firstLength));
            // The second block starts right after the first block's 4-byte tag/length header and
            // its payload.
            int secondOffset = offset + (firstLength + 4);

            if (ByteUtil.readShortOffset(data, secondOffset) != (short) 0x2805) { // second block
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                throw new TlvException();
            }

            short secondLength = ByteUtil.readShortOffset(data, secondOffset + 2);
            deregisterCmd.setSecondBlock(ByteUtil.copyRange(data, secondOffset + 4, secondLength));
            // The second block must end exactly at the array's end. This rejects trailing bytes
            // and inner lengths that disagree with the outer length, even though the outer length
            // passed earlier.
            if (secondOffset + (secondLength + 4) != data.length) {
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                throw new TlvException(RegisterCmdResp.decryptString(""));
            }

            OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
            return deregisterCmd;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString("") + e.getMessage());
            OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
            OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
            throw new TlvException(StringCodec.decodeString(""));
        }
    }

    /**
     * Returns the total encoded size in bytes, with the same layout toBytes writes, after validate
     * confirms the required fields are present.
     */
    short getLength() throws TlvException {
        OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
        try {
            validate();
            // Starts from 9 bytes: 4 for the command tag and length, and 5 for the parameter tag,
            // length and type byte.
            short regCommandLength = (short) ((short) ((short) ((short) ((short) 0) + 4) + 5));
            if (this.optionalData != null) {
                regCommandLength = (short) (regCommandLength + this.optionalData.length + 4);
            }
            // Each block adds 4 header bytes plus its payload. With no optional data, a 3-byte
            // first block and a 2-byte second block: 9 + 7 + 6 = 22. The casts keep the sum in 16
            // bits.
            short length = (short) ((short) (regCommandLength + this.firstBlock.length + 4) + this.secondBlock.length + 4);
            OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
            return length;
        } catch (TlvException e) {
            OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
            throw e;
        }
    }

    /**
     * Checks the type and then the first and second blocks, throwing at the first null one.
     * Optional data may be null. It returns true only when nothing throws.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), (StringCodec.decodeString("")));
        if (this.type == null) {
            OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), (StringCodec.decodeString("")));
            OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), (StringCodec.decodeString("")));
            throw new TlvException(RegisterCmdResp.decryptString(""));
        } else if (this.firstBlock == null) {
            OnePassLogger.e(TAG, (StringCodec.decodeString("")), RegisterCmdResp.decryptString(""));
            OnePassLogger.d(TAG, (StringCodec.decodeString("")), RegisterCmdResp.decryptString(""));
            throw new TlvException((StringCodec.decodeString("")));
        } else if (this.secondBlock == null) {
            OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), (StringCodec.decodeString("")));
            OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), (StringCodec.decodeString("")));
            throw new TlvException(RegisterCmdResp.decryptString(""));
        } else {
            OnePassLogger.d(TAG, (StringCodec.decodeString("")), RegisterCmdResp.decryptString(""));
            return true;
        }
    }

    /**
     * Writes the fields in the order fromBytes reads them. The optional block is written only when
     * optionalData is non-null, so a parsed message can be written out again.
     */
    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
        // Writing after the fixed header starts at offset 9, matching the 4 header bytes plus the
        // 5-byte parameter block.
        int offset = 9;
        byte[] out;
        try {
            short length = getLength();
            out = new byte[length];
            ByteUtil.writeShortTo((short) 0x3404, out, 0);
            // Stores the size minus the 4-byte outer header, which fromBytes checks against the
            // array length.
            ByteUtil.writeShortAt((short) (length - 4), out, 2);

            ByteUtil.writeShortTo((short) 0x280D, out, 0 + 4);
            ByteUtil.writeShortAt((short) 1, out, 4 + 2);
            out[8] = this.type;
            if (this.optionalData != null) {
                ByteUtil.writeShortTo((short) 0x2804, out, offset);
                ByteUtil.writeShortAt((short) this.optionalData.length, out, offset + 2);
                ByteUtil.copyInto(this.optionalData, out, offset + 4);
                offset = offset + 4 + this.optionalData.length;
            }
            ByteUtil.writeShortTo((short) 0x2e09, out, offset);
            ByteUtil.writeShortAt((short) this.firstBlock.length, out, offset+2);
            ByteUtil.copyInto(this.firstBlock, out, offset+4);

            // Moves past the first block's tag, length and payload to where the second block
            // begins.
            offset = offset + (2 + 2 + this.firstBlock.length);
            ByteUtil.writeShortTo((short) 0x2805, out, offset);
            ByteUtil.writeShortAt((short) this.secondBlock.length, out, offset+2);
            ByteUtil.copyInto(this.secondBlock, out, offset+4);

            offset = offset + (2 + 2 + this.secondBlock.length);
            // After the last block the write position must land exactly on the size from
            // getLength. In the 22-byte example the offset ends at 22.
            if (offset != length) {
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), (StringCodec.decodeString("")));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));

                throw new TlvException(RegisterCmdResp.decryptString(""));
            }
            OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
            return out;
        } catch (IndexOutOfBoundsException e) {

            OnePassLogger.e(TAG, (StringCodec.decodeString("")), (RegisterCmdResp.decryptString("")) + e.getMessage());
            OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));

            OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
            throw new TlvException(StringCodec.decodeString(""));
        }

    }

    public byte[] getOptionalData() {
        return this.optionalData;
    }

    public Byte getType() {
        return this.type;
    }

    public byte[] getFirstBlock() {
        return this.firstBlock;
    }

    public byte[] getSecondBlock() {
        return this.secondBlock;
    }

    /**
     * Setters keep the caller's array reference, so later changes to that array show in this
     * object and in toBytes output.
     */
    public void setOptionalData(byte[] optionalData) {
        this.optionalData = optionalData;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setFirstBlock(byte[] firstBlock) {
        this.firstBlock = firstBlock;
    }

    public void setSecondBlock(byte[] secondBlock) {
        this.secondBlock = secondBlock;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array, so this works before any field is
        // filled.
        return RegisterCmdResp.decryptString("") + this.type + StringCodec.decodeString("") + Arrays.toString(this.optionalData) + RegisterCmdResp.decryptString("") + Arrays.toString(this.firstBlock) + StringCodec.decodeString("") + Arrays.toString(this.secondBlock) + RegisterCmdResp.decryptString("");
    }
}
