/*
 * Converts a signing command response between a tagged byte form and an object that holds a status
 * plus either a list of UserNameKeyHandle entries or a nested TlvMessage payload. parse reads a
 * fixed 10-byte header: the outer tag and length, then a status entry. It stops after the status
 * when the status is non-zero; otherwise it reads a run of item entries or one payload entry and
 * requires the input to end exactly there. toBytes reverses this: it calls computeTotalLength,
 * which runs validate first, then sizes the buffer, writes the same header and body, and checks
 * that the write filled the buffer exactly.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.tlv.TlvMessage;
import com.priretec.fido.tlv.TlvParser;
import com.priretec.fido.util.StringDecoder;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.common.logger.OnePassLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instances come from parse or from the setters; with status zero, exactly one of items or payload
 * must be set for toBytes to succeed.
 */
public class SignCmdResp {

    private static final String TAG = "SignCmdResp";

    /**
     * Boxed so that an unset status stays null, which validate rejects.
     */
    private Short status;
    private UserNameKeyHandle[] items;
    private TlvMessage payload;
    /**
     * Set only by parse in the payload branch, to the payload bytes copied out of the input;
     * toBytes never reads it and serializes payload again instead.
     */
    private byte[] rawBytes;

    /**
     * An IndexOutOfBoundsException from reading past the end of a truncated input is caught below
     * and rethrown as TlvException, so callers see one exception type for malformed input.
     */
    public static SignCmdResp parse(byte[] tlvBytes) throws TlvException {
        OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
        try {
            SignCmdResp cmdResp = new SignCmdResp();

            if (tlvBytes == null) {
                OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                        StringDecoder.decode(""));
                OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
                throw new TlvException();
            }

            // response tag
            if (ByteUtil.readShortOffset(tlvBytes, 0) != 13827) {
                OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                        StringDecoder.decode(""));
                OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
                throw new TlvException(UserNameKeyHandle.decodeString(""));
            }

            // The length field at bytes 2 and 3 counts everything after the 4-byte outer header,
            // so a 30-byte input must carry 26 here.
            if (ByteUtil.readShort(tlvBytes, 2) + 4 != tlvBytes.length) {
                OnePassLogger.e(TAG, StringDecoder.decode(""),
                        UserNameKeyHandle.decodeString(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
                throw new TlvException(StringDecoder.decode(""));
            }

            // status code tag
            if (ByteUtil.readShortOffset(tlvBytes, 4) != 10248) {
                OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                        StringDecoder.decode(""));
                OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
                throw new TlvException(UserNameKeyHandle.decodeString(""));
            }

            int statusLength = ByteUtil.readShort(tlvBytes, 6);
            // The status value must be exactly one short: outer header 4, plus status tag and
            // length 4, plus value 2, puts the body at offset 10.
            if (statusLength != 2) {
                OnePassLogger.e(TAG, StringDecoder.decode(""),
                        UserNameKeyHandle.decodeString(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
                throw new TlvException(StringDecoder.decode(""));
            }

            short statusValue = ByteUtil.readShortAt(tlvBytes, 8);
            cmdResp.setStatus(statusValue);

            // A non-zero status ends parsing with only status set; bytes after the status entry
            // are not examined, although the outer length has already been checked against the
            // whole input.
            if (statusValue != 0) {
                OnePassLogger.w(TAG, UserNameKeyHandle.decodeString(""),
                        StringDecoder.decode("") + statusValue);
                OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
                return cmdResp;
            }

            int offset = statusLength + 8;
            short itemTag = ByteUtil.readShortOffset(tlvBytes, offset);

            if (itemTag == 14338) {
                List<UserNameKeyHandle> userNameKeyHandleList = new ArrayList<>();
                // The loop stops at the end of input or at the first entry whose tag differs; such
                // leftover bytes then fail the final length check.
                do {
                    // Each item entry spans its length field plus its own 4-byte tag and length,
                    // so a length field of 20 gives 24 bytes; the whole entry, header included, is
                    // handed to UserNameKeyHandle.parse.
                    int itemLength = ByteUtil.readShort(tlvBytes, offset + 2) + 4;
                    userNameKeyHandleList.add(UserNameKeyHandle.parse(
                            ByteArrayUtil.copyRange(tlvBytes, offset, itemLength)
                    ));
                    offset += itemLength;
                } while (offset != tlvBytes.length && ByteUtil.readShortOffset(tlvBytes, offset) == 14338);

                cmdResp.setItems(userNameKeyHandleList.toArray(new UserNameKeyHandle[0]));

            } else {
                if (itemTag != 10255) {
                    OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                            StringDecoder.decode(""));
                    OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
                    throw new TlvException(UserNameKeyHandle.decodeString(""));
                }
                // The payload length excludes its own 4-byte tag and length; the value is parsed
                // into a TlvMessage and also kept as raw bytes.
                short payloadLength = ByteUtil.readShort(tlvBytes, offset + 2);
                byte[] payloadBytes = ByteArrayUtil.copyRange(tlvBytes, offset + 4, payloadLength);
                cmdResp.setPayload(new TlvParser().parse(payloadBytes));
                cmdResp.setRawBytes(payloadBytes);
                offset += payloadBytes.length + 4;
            }

            // Requires the body to end exactly at the end of the input, which rejects trailing
            // data after the items or payload.
            if (offset != tlvBytes.length) {
                OnePassLogger.e(TAG, StringDecoder.decode(""),
                        UserNameKeyHandle.decodeString(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
                throw new TlvException(StringDecoder.decode(""));
            }

            OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
            return cmdResp;

        } catch (IndexOutOfBoundsException ex) {
            OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                    StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                    StringDecoder.decode(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
            throw new TlvException(UserNameKeyHandle.decodeString(""));
        }
    }

    /**
     * Must agree byte for byte with what toBytes writes, because toBytes allocates exactly this
     * many bytes and throws if its final offset differs. Running validate first also ensures
     * status is non-null before it is unboxed below.
     */
    private short computeTotalLength() throws TlvException {
        OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
        try {
            this.validate();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                    StringDecoder.decode("") + e.getMessage());
            OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
            throw e;
        }

        // response header (4) + status code entry (6)
        short totalLength = 10;

        if (status != 0) {
            OnePassLogger.w(TAG, UserNameKeyHandle.decodeString(""),
                    StringDecoder.decode("") + status);
            OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
            return totalLength;
        }

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Relies on each item's encodedLength matching the length of its serialize output,
                // tag and length header included.
                totalLength += items[i].encodedLength();
            }
        } else {
            // The payload's own total length plus 4 for the wrapping tag and length that toBytes
            // writes around it.
            totalLength += this.payload.getTotalLength() + 4;
        }
        OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
        return totalLength;
    }

    /**
     * Returns true or throws, never false. A non-zero status passes whatever items or payload
     * hold, in line with parse and toBytes, which ignore the body in that case.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
        if (status == null) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
            throw new TlvException(StringDecoder.decode(""));
        }
        if (status != 0) {
            OnePassLogger.w(TAG, UserNameKeyHandle.decodeString(""),
                    StringDecoder.decode("") + status);
            OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
            return true;
        }
        // With status zero exactly one body form is allowed; this check and the next enforce both
        // halves of that rule.
        if (items != null && payload != null) {
            OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                    StringDecoder.decode(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
            throw new TlvException(UserNameKeyHandle.decodeString(""));
        }
        if (items == null && payload == null) {
            OnePassLogger.e(TAG, StringDecoder.decode(""),
                    UserNameKeyHandle.decodeString(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
            throw new TlvException(StringDecoder.decode(""));
        }
        OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
        return true;
    }

    /**
     * Output layout: outer tag, length (total minus 4), status tag, status length 2, status value,
     * then the body. For a non-zero status the result is always 10 bytes.
     */
    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
        try {
            short totalLength = computeTotalLength();
            byte[] out = new byte[totalLength];
            int offset = 0;

            ByteUtil.writeShortTo((short) 13827, out, offset);
            offset += 2;

            ByteUtil.writeShortAt((short) (totalLength - 4), out, offset);
            offset += 2;

            ByteUtil.writeShortTo((short) 10248, out, offset);
            offset += 2;
            ByteUtil.writeShortAt((short) Short.BYTES, out, offset);
            offset += 2;

            ByteUtil.writeShort(status, out, offset);
            offset += 2;

            if (status != 0) {
                OnePassLogger.w(TAG, StringDecoder.decode(""),
                        UserNameKeyHandle.decodeString("") + status);
                OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
                return out;
            }

            // The items branch is taken whenever items is set; validate has already ensured that
            // payload is null in that case.
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    UserNameKeyHandle userNameKeyHandle = items[i];
                    byte[] itemBytes = userNameKeyHandle.serialize();
                    ByteUtil.copyInto(itemBytes, out, offset);
                    offset += itemBytes.length;
                }
            } else {
                // Serialized first so that its actual length goes into the length field; if this
                // differs from getTotalLength, the offset check below fails or a write runs out of
                // bounds.
                byte[] payloadBytes = payload.toBytes();

                ByteUtil.writeShortTo((short) 10255, out, offset);
                offset += 2;
                ByteUtil.writeShortAt((short) payloadBytes.length, out, offset);
                offset += 2;
                ByteUtil.copyInto(payloadBytes, out, offset);
                offset += payloadBytes.length;
            }

            // Catches a body shorter than computed; a longer one overruns out, and the catch turns
            // that into TlvException.
            if (offset != totalLength) {
                OnePassLogger.e(TAG, StringDecoder.decode(""),
                        UserNameKeyHandle.decodeString(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
                throw new TlvException(StringDecoder.decode(""));
            }

            OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
            return out;

        } catch (IndexOutOfBoundsException ex) {
            OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                    StringDecoder.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, UserNameKeyHandle.decodeString(""),
                    StringDecoder.decode(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.decodeString(""), StringDecoder.decode(""));
            throw new TlvException(UserNameKeyHandle.decodeString(""));
        }
    }

    /**
     * Compares status, then items when this response has items, or payload when it does not;
     * rawBytes is never compared. getStatus unboxes the other status, so the argument must have a
     * status set. When this response has no items, the argument's items are not looked at.
     */
    public boolean matches(SignCmdResp signCmdResp) {
        OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
        if (signCmdResp == null) {
            OnePassLogger.w(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
            return false;
        }
        if (!ValueUtil.equalsShort(this.status, Short.valueOf(signCmdResp.getStatus()))) {
            OnePassLogger.w(TAG, StringDecoder.decode(""),
                    UserNameKeyHandle.decodeString(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
            return false;
        }
        if (items != null) {
            if (!ValueUtil.equalsArray(items, signCmdResp.getItems())) {
                OnePassLogger.w(TAG, StringDecoder.decode(""),
                        UserNameKeyHandle.decodeString(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
                return false;
            }
        } else {
            // A null payload matches only a null payload; otherwise the two payloads are compared
            // with sameContent.
            if (payload == null ? signCmdResp.getPayload() != null : !payload.sameContent(signCmdResp.getPayload())) {
                OnePassLogger.w(TAG, StringDecoder.decode(""),
                        UserNameKeyHandle.decodeString(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
                return false;
            }
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
        return true;
    }

    public TlvMessage getPayload() {
        return payload;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    /**
     * Unboxes the stored Short, so calling this before any status is set throws
     * NullPointerException.
     */
    public short getStatus() {
        return status;
    }

    /**
     * Arrays.toString prints a null array as null, so this also works on partly filled objects.
     */
    @Override
    public String toString() {
        return UserNameKeyHandle.decodeString("") + status
                + StringDecoder.decode("") + Arrays.toString(items)
                + UserNameKeyHandle.decodeString("") + payload
                + StringDecoder.decode("") + Arrays.toString(rawBytes)
                + UserNameKeyHandle.decodeString("");
    }

    /**
     * Counts data without the outer header or the status tag and length: 2 for the status, 4 once
     * for the item group, and for each item 2 plus the user name length and 2 plus the key handle
     * length. One item with a 5-byte name and a 16-byte handle gives 2 + 4 + 7 + 18 = 31. Unlike
     * computeTotalLength, it skips validate, ignores the status value, adds both parts if both are
     * set, and truncates the sum to short.
     */
    public short computeDataSize() {
        OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
        int dataSize = 2; // status

        if (items != null) {
            dataSize += 4;
            for (int i = 0; i < items.length; i++) {
                dataSize += 2 + items[i].getUserName().length;
                dataSize += 2 + items[i].getKeyHandle().length;
            }
        }

        if (payload != null) {
            try {
                dataSize += payload.toBytes().length + 4; // payload tag and length
            } catch (TlvException e) {
                OnePassLogger.e(TAG, StringDecoder.decode(""),
                        UserNameKeyHandle.decodeString("") + e.getMessage());
                OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
                // A payload that fails to serialize yields 0 rather than a partial size.
                return (short) 0;
            }
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), UserNameKeyHandle.decodeString(""));
        return (short) dataSize;
    }

    public UserNameKeyHandle[] getItems() {
        return items;
    }

    public void setPayload(TlvMessage payload) {
        this.payload = payload;
    }

    void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setItems(UserNameKeyHandle[] items) {
        this.items = items;
    }
}
