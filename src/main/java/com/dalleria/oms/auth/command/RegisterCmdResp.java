/*
 * Converts a registration command response between a byte array and a status, a parsed key-info
 * TLV packet and optional extra bytes. The layout is an outer tag and length, then a status TLV
 * whose value is two bytes, then a key-info TLV and an optional trailing TLV, but only when the
 * status is zero. parse walks the array with a running offset and rejects any tag, length or
 * leftover byte that does not fit, turning index errors into TlvException. toBytes sizes its
 * buffer with calcLength, which runs validate first, and writes the same layout back; matches
 * compares two instances field by field.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.util.Base64Helper;
import com.priretec.fido.util.ValueUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.tlv.TlvParser2;
import com.priretec.fido.tlv.TlvPacket;
import com.dalleria.common.logger.OnePassLogger;

import java.util.Arrays;

public class RegisterCmdResp {

    private static final String LOG_TAG = "RegisterCmdResp";
    /**
     * Boxed so validate can tell an unset status from zero; parse sets it as soon as the status
     * TLV is read, before checking its value.
     */
    private Short status;
    /**
     * Stays null on an instance built by parse from a non-zero status, because parsing stops
     * before the key-info TLV.
     */
    private TlvPacket keyInfo;
    /**
     * Null when the trailing TLV is absent; toBytes and calcLength add the trailing TLV only when
     * this is non-null.
     */
    private byte[] extra;
    /**
     * Raw key-info value bytes, the same array parse hands to TlvParser2; toBytes, calcLength and
     * matches never read it.
     */
    private byte[] payload;

    /**
     * Reads fixed-order fields, advancing offset past each tag and length, and throws TlvException
     * on the first mismatch. A success response with a 20-byte key info and no extra is 34 bytes:
     * a 4-byte header, a 6-byte status TLV and a 24-byte key-info TLV.
     */
    public static RegisterCmdResp parse(byte[] bytes) throws TlvException {

        OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));

        try {

            RegisterCmdResp noname = new RegisterCmdResp();
            int offset = 0;

            // A null array fails before any read, so the index-error handler below never sees it.
            if (bytes == null) {
                //가장 기본적인 TLV 유효성 체크
                OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                throw new TlvException();
            }

            // The first two bytes must equal the outer tag; any other value rejects the input.
            if (ByteUtil.readShortOffset(bytes, offset) != 13826) {
                OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                throw new TlvException(Base64Helper.decode(""));
            }
            offset += 2;

            // The outer length counts everything after the 4 header bytes, so the 34-byte example
            // must carry 30 here, and a longer or shorter array fails at once.
            if (ByteUtil.readShort(bytes, offset) + 4 != bytes.length) {
                OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                throw new TlvException(Base64Helper.decode(""));
            }
            offset += 2;

            if (ByteUtil.readShortOffset(bytes, offset) != 10248) {
                OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                throw new TlvException(Base64Helper.decode(""));
            }
            offset += 2;

            int statusLength = ByteUtil.readShort(bytes, offset);

            // The status value is a single short, so any declared length other than 2 is rejected.
            if (statusLength != 2) {
                OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                throw new TlvException(Base64Helper.decode(""));
            }
            offset += 2;

            short status = ByteUtil.readShortAt(bytes, offset);
            noname.setStatus(status);

            // A non-zero status ends parsing with only status set; bytes after the status value
            // are not examined, so the final offset check is skipped.
            if (status != 0) {
                OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode("") + status);
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                return noname;
            }
            offset += statusLength;

            if (ByteUtil.readShortOffset(bytes, offset) != 10255) {
                OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                throw new TlvException(Base64Helper.decode(""));
            }

            // offset still points at the key-info tag, so the length sits at offset + 2 and the
            // value starts at offset + 4.
            short keyInfoLength = ByteUtil.readShort(bytes, offset + 2);
            byte[] keyInfo = ByteArrayUtil.subArray(bytes, offset+4, keyInfoLength);
            noname.setKeyInfo(new TlvParser2().parse(keyInfo));
            noname.setPayload(keyInfo);
            // The advance uses the length of the array that subArray returned plus the 4 header
            // bytes, ready for the optional trailing TLV.
            offset += keyInfo.length + 4;

            // optional trailing TLV
            if (offset < bytes.length) {
                // After the key info, the only tag accepted is the trailing one; anything else
                // fails instead of being skipped.
                if (ByteUtil.readShortOffset(bytes, offset) != 10241) {
                    OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                    OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                    throw new TlvException(Base64Helper.decode(""));
                }

                short extraLength = ByteUtil.readShort(bytes, offset + 2);
                noname.setExtra(ByteUtil.copyRange(bytes, offset + 4, extraLength));
                offset += 4 + extraLength;
            }

            // Rejects leftover bytes, such as a second trailing TLV or a trailing length shorter
            // than what remains.
            if (offset != bytes.length) {
                OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                throw new TlvException(Base64Helper.decode(""));
            }

            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            return noname;

        } catch (IndexOutOfBoundsException e) {
            // Any index error thrown while reading or copying inside the try, such as a declared
            // length running past the end, reaches the caller as a TlvException.
            OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            throw new TlvException(Base64Helper.decode(""));
        }
    }

    /**
     * Computes the exact size toBytes allocates, mirroring its write order; validate runs first so
     * a missing status or key info fails here rather than as a null dereference below.
     */
    private short calcLength() throws TlvException {

        OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));

        try {
            this.validate();
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            throw e;
        }

        // Ten bytes cover the outer tag and length plus the status TLV's tag, length and value;
        // for a non-zero status this is the whole size.
        short length = (short)(4 + 2 + 4);

        // validate has already thrown for a null status, so this comparison always has a value to
        // unbox.
        if (status != 0) {
            OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode("") + status);
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            return length;
        }

        // With a key info encoding to 20 bytes and 5 extra bytes, the total is 10 + 24 + 9 = 43;
        // toBytes checks its final offset against this sum.
        length += 4 + keyInfo.encodedLength();
        if (extra != null) {
            length += 4 + extra.length;
        }

        OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
        return length;
    }

    /**
     * Requires status to be set and requires key info only for a zero status; it never returns
     * false, as every failure throws.
     */
    boolean validate() throws TlvException {

        OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));

        if (status == null) {
            OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            throw new TlvException(Base64Helper.decode(""));
        }

        if (status != 0) {
            OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode("") + status);
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            return true;
        }

        if (keyInfo == null) {
            OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            throw new TlvException(Base64Helper.decode(""));
        }

        OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
        return true;
    }

    /**
     * Writes the layout parse reads, so parsing the result should give back equal status, key info
     * and extra.
     */
    public byte[] toBytes() throws TlvException {

        OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));

        try {

            short length = this.calcLength();
            byte[] bytes = new byte[length];
            int offset = 0;

            ByteUtil.writeShortTo((short) 13826, bytes, offset);
            offset += 2;

            // Stores the size minus the 4 header bytes, matching the length check in parse.
            ByteUtil.writeShortAt((short) (length - 4), bytes, offset);
            offset += 2;

            ByteUtil.writeShortTo((short) 10248, bytes, offset);
            offset += 2;

            ByteUtil.writeShortAt((short) 2, bytes, offset);
            offset += 2;

            ByteUtil.writeShort(status, bytes, offset);
            offset += 2;

            // A failure response ends after the status value, filling the 10-byte buffer exactly.
            if (status != 0) {
                OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode("") + status);
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                return bytes;
            }

            // The buffer was sized from encodedLength, so the serialized length must agree; a
            // longer array overruns into the index handler and a shorter one fails the offset
            // check.
            byte[] keyInfoBytes = keyInfo.serialize();

            ByteUtil.writeShortTo((short) 10255, bytes, offset);
            offset += 2;

            ByteUtil.writeShortAt((short) keyInfoBytes.length, bytes, offset);
            offset += 2;

            ByteUtil.copyInto(keyInfoBytes, bytes, offset);
            offset += keyInfoBytes.length;

            if (this.extra != null) {
                ByteUtil.writeShortTo((short) 10241, bytes, offset);
                offset += 2;

                ByteUtil.writeShortAt((short) extra.length, bytes, offset);
                offset += 2;

                ByteUtil.copyInto(extra, bytes, offset);
                offset += extra.length;
            }

            // Catches any gap between calcLength and the bytes actually written.
            if (offset != length) {
                OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                throw new TlvException(Base64Helper.decode(""));
            }

            return bytes;

        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            throw new TlvException(Base64Helper.decode(""));
        }
    }

    /**
     * Returns false on the first differing field; payload is not compared, so two instances can
     * match even when their raw key-info bytes differ.
     */
    public boolean matches(RegisterCmdResp other) {

        OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));

        if (other == null) {
            OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            return false;
        }

        if (!ValueUtil.equalsShort(this.status, other.getStatus())) {
            OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode("") + status);
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            return false;
        }

        // Two null key infos count as equal; otherwise comparison defers to the packet's own
        // matches.
        if (keyInfo == null) {
            if (other.getKeyInfo() != null) {
                OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
                return false;
            }
        } else if (!keyInfo.matches(other.getKeyInfo())) {
            OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            return false;
        }

        if (!ValueUtil.equalsBytes(extra, other.getExtra())) {
            OnePassLogger.w(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
            return false;
        }

        OnePassLogger.d(LOG_TAG, Base64Helper.decode(""), Base64Helper.decode(""));
        return true;
    }

    public byte[] getExtra() {
        return extra;
    }

    public TlvPacket getKeyInfo() {
        return keyInfo;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Short getStatus() {
        return status;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setKeyInfo(TlvPacket keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return Base64Helper.decode("") + status +
                Base64Helper.decode("") + keyInfo +
                Base64Helper.decode("") + Arrays.toString(extra) +
                Base64Helper.decode("") + Arrays.toString(payload) +
                Base64Helper.decode("");
    }

    // XORs characters from the end, alternating between two keys
    public static String decryptString(String s) {
        int length = s.length();
        char[] decryptedChars = new char[length];
        // Steps down two indices at a time from the last one: the last character and every second
        // one before it use the first key, the rest use the second. For length 3, indices 2 and 0
        // get 0x57 and index 1 gets 0x0C; the break stops at index 0 so index -1 is never read.
        // Because XOR undoes itself, applying it twice gives back the input.
        for (int i = length-1; i >= 0; i-=2) {
            decryptedChars[i] = (char) (s.charAt(i) ^ 0x57);
            if(i - 1 < 0){
                break;
            }
            decryptedChars[i - 1] = (char) (s.charAt(i - 1) ^ 0x0C);
        }
        return new String(decryptedChars);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
