package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.StringCodec;

import java.util.Arrays;

public class DeregisterCmd {

    private static final String TAG = "DeregisterCmd";

    private Byte   type;            // Required
    private byte[] firstBlock;      // Required
    private byte[] secondBlock;     // Required
    private byte[] optionalData;    // Option

    /**
     * Creates a new {@link DeregisterCmd} object from the byte array.
     *
     * @param ByteArray a byte array containing the DeregisterCmd object.
     * @return a {@link DeregisterCmd} object containing the byte array.
     * @throws TlvException if the byte array is missing or malformed.
     */
    public static DeregisterCmd fromBytes(byte[] ByteArray) throws TlvException {
        OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));

        try {
            DeregisterCmd deregisterCmd = new DeregisterCmd();
            if (ByteArray == null) {
                OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                throw new TlvException();
            }

            if (ByteUtil.readShortOffset(ByteArray, 0) != (short) 0x3404) { // command tag
                OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                throw new TlvException(StringCodec.decodeString(""));
            }

            // Command length must cover the rest of the array
            if (ByteUtil.readShort(ByteArray, 2) + 4 != ByteArray.length) {
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                throw new TlvException(RegisterCmdResp.decryptString(""));
            }

            if (ByteUtil.readShortOffset(ByteArray, 4) != (short) 0x280D) { // parameter tag
                OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                throw new TlvException(StringCodec.decodeString(""));
            }

            // Check Deregistration Param Length
            int paramLength = ByteUtil.readShortOffset(ByteArray, 6);
            if (paramLength != 1) {
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                throw new TlvException(RegisterCmdResp.decryptString(""));
            }
            // Type
            deregisterCmd.setType(ByteArray[8]);

            int offset = paramLength + 8;
            short tag = ByteUtil.readShortOffset(ByteArray, offset);
            if (tag == (short) 0x2804) { // Any Data
                short length = ByteUtil.readShortOffset(ByteArray, offset + 2);
                deregisterCmd.setOptionalData(ByteUtil.copyRange(ByteArray, offset + 4, length));
                offset += length + 4;
                tag = ByteUtil.readShortOffset(ByteArray, offset);
            }

            if (tag != (short) 0x2e09) { // first block
                OnePassLogger.e(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
                throw new TlvException(StringCodec.decodeString(""));
            }

            short firstLength = ByteUtil.readShortOffset(ByteArray, offset + 2);
            deregisterCmd.setFirstBlock(ByteUtil.copyRange(ByteArray, offset + 4, firstLength));
            int ByteArrayOffset = offset + (firstLength + 4);

            if (ByteUtil.readShortOffset(ByteArray, ByteArrayOffset) != (short) 0x2805) { // second block
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
                throw new TlvException();
            }

            short secondLength = ByteUtil.readShortOffset(ByteArray, ByteArrayOffset + 2);
            deregisterCmd.setSecondBlock(ByteUtil.copyRange(ByteArray, ByteArrayOffset + 4, secondLength));
            if (ByteArrayOffset + (secondLength + 4) != ByteArray.length) {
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

    short getLength() throws TlvException {
        OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
        try {
            validate();
            short regCommandLength = (short) ((short) ((short) ((short) ((short) 0) + 4) + 5));
            if (this.optionalData != null) {
                regCommandLength = (short) (regCommandLength + this.optionalData.length + 4);
            }
            short length = (short) ((short) (regCommandLength + this.firstBlock.length + 4) + this.secondBlock.length + 4);
            OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
            return length;
        } catch (TlvException e) {
            OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
            throw e;
        }
    }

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

    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));
        int ByteArrayLength = 9;
        byte[] ByteArray;
        try {
            short length = getLength();
            ByteArray = new byte[length];
            ByteUtil.writeShortTo((short) 0x3404, ByteArray, 0);
            ByteUtil.writeShortAt((short) (length - 4), ByteArray, 2);

            ByteUtil.writeShortTo((short) 0x280D, ByteArray, 0 + 4);
            ByteUtil.writeShortAt((short) 1, ByteArray, 4 + 2);
            ByteArray[8] = this.type;
            if (this.optionalData != null) {
                ByteUtil.writeShortTo((short) 0x2804, ByteArray, ByteArrayLength);
                ByteUtil.writeShortAt((short) this.optionalData.length, ByteArray, ByteArrayLength + 2);
                ByteUtil.copyInto(this.optionalData, ByteArray, ByteArrayLength + 4);
                ByteArrayLength = ByteArrayLength + 4 + this.optionalData.length;
            }
            ByteUtil.writeShortTo((short) 0x2e09, ByteArray, ByteArrayLength);
            ByteUtil.writeShortAt((short) this.firstBlock.length, ByteArray, ByteArrayLength+2);
            ByteUtil.copyInto(this.firstBlock, ByteArray, ByteArrayLength+4);

            ByteArrayLength = ByteArrayLength + (2 + 2 + this.firstBlock.length);
            ByteUtil.writeShortTo((short) 0x2805, ByteArray, ByteArrayLength);
            ByteUtil.writeShortAt((short) this.secondBlock.length, ByteArray, ByteArrayLength+2);
            ByteUtil.copyInto(this.secondBlock, ByteArray, ByteArrayLength+4);

            ByteArrayLength = ByteArrayLength + (2 + 2 + this.secondBlock.length);
            if (ByteArrayLength != length) {
                OnePassLogger.e(TAG, RegisterCmdResp.decryptString(""), (StringCodec.decodeString("")));
                OnePassLogger.d(TAG, RegisterCmdResp.decryptString(""), StringCodec.decodeString(""));

                throw new TlvException(RegisterCmdResp.decryptString(""));
            }
            OnePassLogger.d(TAG, StringCodec.decodeString(""), RegisterCmdResp.decryptString(""));
            return ByteArray;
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

    public void setOptionalData(byte[] ByteArray) {
        this.optionalData = ByteArray;
    }

    public void setType(Byte b) {
        this.type = b;
    }

    public void setFirstBlock(byte[] ByteArray) {
        this.firstBlock = ByteArray;
    }

    public void setSecondBlock(byte[] ByteArray) {
        this.secondBlock = ByteArray;
    }

    @Override
    public String toString() {
        return RegisterCmdResp.decryptString("") + this.type + StringCodec.decodeString("") + Arrays.toString(this.optionalData) + RegisterCmdResp.decryptString("") + Arrays.toString(this.firstBlock) + StringCodec.decodeString("") + Arrays.toString(this.secondBlock) + RegisterCmdResp.decryptString("");
    }
}
