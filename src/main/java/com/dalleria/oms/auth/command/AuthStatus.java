/*
 * Converts a fixed-layout status report between a byte array and an object. parse checks that the
 * protocol version is 10251, then reads the length field, two 4-byte ints, five single bytes and
 * an optional run of 6-byte Version2 entries into a new instance. encode sizes the body with
 * computeSize and writes the same fields in the same order behind the 4-byte version and length
 * header. The length field counts only the bytes after that header: 13 with no slots, plus 6 per
 * slot.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.tlv.TlvPacket;
import com.dalleria.oms.asm.context.LocalFailCountContext;

import java.util.Arrays;

public class AuthStatus {
    /**
     * These five one-byte fields sit in wire order after the two ints and are copied as raw bytes,
     * not interpreted.
     */
    private byte state;
    private byte mode;
    private byte level;
    private byte flag;
    private byte result;
    /**
     * Optional trailing entries, 6 bytes each on the wire. Null means the report ended after the
     * result byte, and parse never produces an empty array.
     */
    private Version2[] slots;
    private int failCount;
    private int lockoutTime;

    /**
     * Reads each field at a fixed offset, advancing index by that field's width. Fails with
     * TlvException on null input, a wrong protocol version, or a slot region that is not a whole
     * number of 6-byte entries.
     */
    public static AuthStatus parse(final byte[] reportDescriptor) throws TlvException {
        try {
            AuthStatus self = new AuthStatus();

            int index = 0;
            if (reportDescriptor == null) {
                throw new TlvException();
            }

            /* Protocol version */
            short tagProtocolVer = ByteUtil.readShortOffset(reportDescriptor, index);
            if (tagProtocolVer != 10251) {
                throw new TlvException();
            }

            index += 2;

            /* Report length, not checked against the array length */
            short reportLength = ByteUtil.readShort(reportDescriptor, index);
            index += 2;

            // The body starts at offset 4: fail count fills bytes 4 to 7 and lockout time fills
            // bytes 8 to 11.
            self.setFailCount(ByteUtil.readInt(reportDescriptor, index));
            index += 4;

            self.setLockoutTime(ByteUtil.readInt(reportDescriptor, index));
            index += 4;

            // Direct indexing throws ArrayIndexOutOfBoundsException on a truncated array. That is
            // a subclass of IndexOutOfBoundsException, so the catch below turns it into
            // TlvException.
            self.setState(reportDescriptor[index]);
            index += 1;

            self.setMode(reportDescriptor[index]);
            index += 1;

            self.setLevel(reportDescriptor[index]);
            index += 1;

            self.setFlag(reportDescriptor[index]);
            index += 1;

            self.setResult(reportDescriptor[index]);
            index += 1;

            // index is now 17, so index - 4 is the 13 fixed body bytes. A length field of exactly
            // 13 means no slots follow.
            if (reportLength == index - 4) {
                /* no more data */
                self.setSlots(null);
            } else {
                // Bytes beyond the fixed 13 must form whole slots. For example, a length of 25
                // leaves 12 bytes and gives 2 slots, while 24 leaves 11 and is rejected.
                if ((reportLength - (index - 4)) % 6 != 0) {
                    throw new TlvException();
                }

                int version2Cnt = (reportLength - (index - 4)) / 6;

                Version2[] version2s = new Version2[version2Cnt];
                // Each slot is three consecutive shorts, major then minor then patch, so slot i
                // starts at offset 17 + 6 * i.
                for (int i = 0; i < version2Cnt; ++i) {
                    Version2 version2 = new Version2();
                    version2.setMajor(ByteUtil.readShortAt(reportDescriptor, index));
                    index += 2;

                    version2.setMinor(ByteUtil.readShortAt(reportDescriptor, index));
                    index += 2;

                    version2.setPatch(ByteUtil.readShortAt(reportDescriptor, index));
                    index += 2;

                    version2s[i] = version2;
                }

                self.setSlots(version2s);
            }

            return self;
        } catch (IndexOutOfBoundsException ioobex) {
            // Turns any out-of-range read into the parse failure type. This includes reads that
            // follow a declared length larger than the array.
            throw new TlvException();
        }
    }

    /**
     * Counts body bytes only, without the 4-byte header: 13 fixed bytes plus 6 per slot, so two
     * slots give 25. An empty slots array adds nothing, the same as null.
     */
    int computeSize() {
        int size =
                4 + // fail count
                        4 + // lockout time
                        1 + // state
                        1 + // mode
                        1 + // level
                        1 + // flag
                        1;  // result

        if (this.slots != null) {
            /* each version2 is 6 bytes */
            size += this.slots.length * 6;
        }

        return size;
    }

    public byte[] encode() throws TlvException {
        try {
            // dataSize is what goes into the length field, matching parse's comparison of that
            // field against body bytes only.
            int dataSize = this.computeSize();
            // The 2-byte version and 2-byte length come on top of the body, so two slots give a
            // 29-byte array.
            int reportSize = 4 + dataSize;

            byte[] reportDescriptor = new byte[reportSize];
            int index = 0;

            /* protocol version */
            ByteUtil.writeShortTo(
                    (short) 10251,
                    reportDescriptor, index
            );
            index += 2;

            /* report length */
            ByteUtil.writeShortAt(
                    (short) dataSize,
                    reportDescriptor, index
            );
            index += 2;

            /* fail count */
            ByteUtil.writeInt(
                    failCount,
                    reportDescriptor, index
            );
            index += 4;

            /* lockout time */
            ByteUtil.writeInt(
                    lockoutTime,
                    reportDescriptor, index
            );
            index += 4;

            /* state */
            reportDescriptor[index] = state;
            index += 1;

            /* mode */
            reportDescriptor[index] = mode;
            index += 1;

            /* level */
            reportDescriptor[index] = level;
            index += 1;

            /* flag */
            reportDescriptor[index] = flag;
            index += 1;

            /* result */
            reportDescriptor[index] = result;
            index += 1;

            // With no slots the array is already full at 17 bytes, because computeSize added
            // nothing for them.
            if (this.slots == null) {
                // no more data
                return reportDescriptor;
            }

            // Writes each slot's three shorts in the order parse reads them. The array has room
            // for exactly slots.length * 6 of these bytes.
            for (int i = 0; i < this.slots.length; ++i) {
                ByteUtil.writeShortAt(
                        this.slots[i].getMajor(),
                        reportDescriptor, index
                );
                index += 2;

                ByteUtil.writeShortAt(
                        this.slots[i].getMinor(),
                        reportDescriptor, index
                );
                index += 2;

                ByteUtil.writeShortAt(
                        this.slots[i].getPatch(),
                        reportDescriptor, index
                );
                index += 2;
            }

            return reportDescriptor;
        } catch (IndexOutOfBoundsException ioobex) {
            // Out-of-range writes are reported with the same exception type as parse failures.
            throw new TlvException();
        }
    }

    public byte getState() {
        return state;
    }

    public byte getMode() {
        return mode;
    }

    public byte getLevel() {
        return level;
    }

    public byte getFlag() {
        return flag;
    }

    public int getLockoutTime() {
        return lockoutTime;
    }

    public byte getResult() {
        return result;
    }

    public Version2[] getSlots() {
        return slots;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setLockoutTime(int lockoutTime) {
        this.lockoutTime = lockoutTime;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public void setSlots(Version2[] slots) {
        this.slots = slots;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    @Override
    public String toString() {
        // Joins each field's value, in wire order, with text from decryptString calls.
        // Arrays.toString prints null slots as "null".
        return LocalFailCountContext.decryptString("") + failCount +
                TlvPacket.decryptString("") + lockoutTime +
                LocalFailCountContext.decryptString("") + state +
                TlvPacket.decryptString("") + mode +
                LocalFailCountContext.decryptString("") + level +
                TlvPacket.decryptString("") + flag +
                LocalFailCountContext.decryptString("") + result +
                TlvPacket.decryptString("") + Arrays.toString(slots) +
                LocalFailCountContext.decryptString("");
    }
}
