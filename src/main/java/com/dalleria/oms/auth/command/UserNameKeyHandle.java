/*
 * Converts a user name and a key handle to and from one nested TLV byte layout, and compares two
 * such pairs. The outer element takes tag 0x3802 and wraps a user-name element (0x2806) followed
 * by a key-handle element (0x2801), each with a two-byte tag, a two-byte length and then the
 * value. serialize relies on encodedLength, which first calls validate, so null fields fail before
 * any buffer is allocated. parse checks every tag and length against the input array and turns any
 * out-of-range read into a TlvException.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.enroll.SdCardFileIo;

import java.util.Arrays;

public class UserNameKeyHandle {
    private static final String TAG = "UserNameKeyHandle";
    /**
     * Stored by reference: the constructor, the setters and the getters pass the same array object
     * along without copying it.
     */
    private byte[] userName;
    private byte[] keyHandle;

    public UserNameKeyHandle() {
    }

    public UserNameKeyHandle(byte[] userName, byte[] keyHandle) {
        this.userName = userName;
        this.keyHandle = keyHandle;
    }

    /**
     * Sums four fixed headers of 4 bytes plus both value lengths. For a 5-byte name and a 10-byte
     * key handle this gives 4 + 9 + 14 = 27. validate runs first, so a null field throws here
     * instead of a NullPointerException on the length reads.
     */
    short encodedLength() throws TlvException {
        OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
        try {
            // A failed check is logged and then rethrown unchanged, so callers still see the
            // original TlvException.
            validate();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), SdCardFileIo.decode("") + e.getMessage());
            OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
            throw e;
        }

        // Calculate the total length for the TLV
        short length = 0;
        length += 4; // T + L
        length += 4 + userName.length; // T + L + userName
        length += 4 + keyHandle.length; // T + L + keyHandle

        OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
        return length;
    }

    /**
     * Only nulls are rejected; empty arrays pass and encode as elements with length 0. The method
     * returns true or throws, never false.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
        if (userName == null) {
            OnePassLogger.e(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
            throw new TlvException(SdCardFileIo.decode(""));
        }
        if (keyHandle == null) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
            throw new TlvException(StringDecoder.decode(""));
        }
        OnePassLogger.d(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
        return true;
    }

    public static UserNameKeyHandle parse(byte[] data) throws TlvException {
        OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
        try {
            UserNameKeyHandle userNameKeyHandle = new UserNameKeyHandle();

            // This check sits inside the try block but throws TlvException directly, so the
            // IndexOutOfBoundsException handler is not involved.
            if (data == null) {
                OnePassLogger.e(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                throw new TlvException();
            }

            // Parse T & L
            short tltag = ByteUtil.readShortOffset(data, 0);
            if (tltag != (short) 0x3802) {
                OnePassLogger.e(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                throw new TlvException(StringDecoder.decode(""));
            }
            // The outer length counts only the bytes after the 4-byte header, so 4 is added back.
            // The sum must equal the whole array, so trailing or missing bytes are rejected: a
            // header length of 23 passes only for a 27-byte array.
            int totalLength = ByteUtil.readShort(data, 2) + 4;
            if (totalLength != data.length) {
                OnePassLogger.e(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
                OnePassLogger.d(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
                throw new TlvException(SdCardFileIo.decode(""));
            }

            // Parse T & L
            short userNameTag = ByteUtil.readShortOffset(data, 4);
            if (userNameTag != (short) 0x2806) {
                OnePassLogger.e(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                throw new TlvException(StringDecoder.decode(""));
            }
            int userNameLength = ByteUtil.readShort(data, 6);
            byte[] userName = ByteUtil.copyRange(data, 8, userNameLength);
            // With a 5-byte name the value covers bytes 8 to 12, so the key-handle tag is read at
            // offset 13.
            int offset = 8 + userNameLength;
            userNameKeyHandle.setUserName(userName);

            // Parse T & L
            short keyHandleTag = ByteUtil.readShortOffset(data, offset);
            if (keyHandleTag != (short) 0x2801) {
                OnePassLogger.e(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
                OnePassLogger.d(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
                throw new TlvException(SdCardFileIo.decode(""));
            }
            int keyHandleLength = ByteUtil.readShort(data, offset + 2);
            byte[] keyHandle = ByteUtil.copyRange(data, offset + 4, keyHandleLength);
            offset += 4 + keyHandleLength;
            userNameKeyHandle.setKeyHandle(keyHandle);

            // Rejects input whose inner elements do not end exactly at the array end. Such input
            // can slip past the outer-length check when the inner length fields disagree with it.
            if (offset != data.length) {
                OnePassLogger.e(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                throw new TlvException(StringDecoder.decode(""));
            }
            return userNameKeyHandle;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, SdCardFileIo.decode(""), StringDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
            throw new TlvException(SdCardFileIo.decode(""));
        }
    }

    public byte[] serialize() throws TlvException {
        OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
        try {
            // Also performs validation, so the field lengths used below are known to be non-null.
            short tlvLength = encodedLength();
            byte[] out = new byte[tlvLength];

            int offset = 0;
            ByteUtil.writeShortTo((short) 0x3802, out, offset); // TAG
            offset += 2;
            // Writes the outer length without its own 4-byte header, mirroring the +4 that parse
            // adds back.
            ByteUtil.writeShortAt((short) (tlvLength - 4), out, offset); // LENGTH
            offset += 2;

            ByteUtil.writeShortTo((short) 0x2806, out, offset); // USERNAME
            offset += 2;
            ByteUtil.writeShortAt((short) userName.length, out, offset); // LENGTH
            offset += 2;
            ByteUtil.copyInto(userName, out, offset); // Value
            offset += userName.length;

            ByteUtil.writeShortTo((short) 0x2801, out, offset); // Key Handle
            offset += 2;
            ByteUtil.writeShortAt((short) keyHandle.length, out, offset); // LENGTH
            offset += 2;
            ByteUtil.copyInto(keyHandle, out, offset); // Value
            offset += keyHandle.length;

            // Checks that the written bytes exactly fill the buffer sized by encodedLength, so the
            // two methods stay in step if the layout changes.
            if (offset != tlvLength) {
                OnePassLogger.e(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                OnePassLogger.d(TAG, StringDecoder.decode(""), SdCardFileIo.decode(""));
                throw new TlvException(StringDecoder.decode(""));
            }
            OnePassLogger.d(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
            return out;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, SdCardFileIo.decode(""), StringDecoder.decode(""));
            throw new TlvException(SdCardFileIo.decode(""));
        }

    }

    /**
     * Two instances match when both arrays hold equal contents, as compared by
     * ValueUtil.equalsBytes. A null argument gives false rather than an exception.
     */
    public boolean matches(UserNameKeyHandle other) {
        if (other == null)
            return false;

        if (!ValueUtil.equalsBytes(this.userName, other.getUserName()))
            return false;

        if (!ValueUtil.equalsBytes(this.keyHandle, other.getKeyHandle()))
            return false;

        return true;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public byte[] getUserName() {
        return userName;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setUserName(byte[] userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") + Arrays.toString(userName) + SdCardFileIo.decode("") +
                Arrays.toString(keyHandle) + StringDecoder.decode("");
    }
    // XORs characters from the end, alternating between keys 0x0f and 0x17.
    public static String unscramble(String originalText)
    {
        // Walks from the last index down, consuming two characters per pass. For length 4, indices
        // 3 and 1 take 0x0f and indices 2 and 0 take 0x17. For odd lengths the break stops the
        // loop after index 0 has been handled by the first XOR.
        char[] letters = new char[originalText.length()]; int i = letters.length -1;
        while(i >= 0) {
            letters[i] = (char) (originalText.charAt(i) ^ 0x000f);
            if(--i < 0) break;
            letters[i] = (char) (originalText.charAt(i--) ^ 0x0017);
        }
        return new String(letters);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decodeString(String s) {
        return s;
    }
}
