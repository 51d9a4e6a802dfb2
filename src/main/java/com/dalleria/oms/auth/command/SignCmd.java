/*
 * Holds a signing command and converts it between its field values and a tag-length-value byte
 * layout. parse walks a byte array in a fixed tag order and copies each value into a new instance
 * through the setters. encode writes the same tags back in the same order, into an array sized
 * beforehand by encodedSize. encodedSize calls validate first, so encoding fails with TlvException
 * when the command code, credential or signature is unset; the key ID, nonce, aux data and entries
 * are optional. Index overruns in either direction are caught and rethrown as TlvException, and
 * matches compares two instances field by field.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.util.ValueUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.crypto.SignatureVerifier;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 서명 명령 정보
 *
 * <pre>
 * 0x3403(CMD[2]):CMD_LENG[2]:0x280D[2]:LENG[2](=1):CMD_CODE[1]:{
 * *	0x2804 : KEYH_LENG[2]:KEYH_DATA[N]        (선택)
 * *	0x2E0A : CRED_LENG[2]:CRED_DATA[N]
 * *	0x2810 : NONC_LENG[2]:NONC_DATA[N]        (선택)
 * *	0x2805 : SIGN_LENG[2]:SIGN_DATA[N]
 * *	0x2803 : AUXI_LENG[2]:AUXI_DATA[N]        (선택)
 * *	0x2801 : ENTRY_LENG[2]:ENTRY_DATA[N]      (선택, 반복)
 * *}
 * </pre>
 */

public class SignCmd {
    /**
     * Log tag passed as the first argument of every OnePassLogger call in this class.
     */
    private static final String TAG = "SignCmd";

    /**
     * Key ID : 0x2804
     */
    private byte[] keyId;
    /**
     * Command code : 0x280D
     */
    private Byte cmdCode;
    /**
     * Credential : 0x2E0A
     */
    private byte[] credential;
    /**
     * Nonce : 0x2810
     */
    private byte[] nonce;
    /**
     * Signature : 0x2805
     */
    private byte[] signData;
    /**
     * AuxInfo : 0x2803
     */
    private byte[] auxData;
    /**
     * Entries : 0x2801
     */
    private byte[][] entries;


    /**
     * SignCmd 파싱
     *
     * @param data 인코딩된 SignCmd
     * @return 파싱된 SignCmd
     * @throws TlvException
     */
    public static SignCmd parse(byte[] data) throws TlvException {
        // Parsing reads a tag or length at idx, checks it and advances idx past it. Optional
        // elements are detected by peeking at the next tag into s1 without advancing, so s1 holds
        // the tag at idx whenever one of the tag tests below runs.
        OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
        try {
            SignCmd cmd = new SignCmd();

            // A null array is rejected with TlvException before any read is attempted.
            if (data == null) {
                OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                throw new TlvException();
            }

            int idx = 0;
            short s1;
            short s2;

            // 0x3403
            s1 = ByteUtil.readShortOffset(data, idx);
            idx += 2;
            // The outer command tag must come first; any other two-byte value rejects the whole
            // array.
            if (s1 != 0x3403) {
                OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                throw new TlvException(LocalFailCountContext.decodeString(""));
            }

            // CMD_LENG[2]
            s1 = ByteUtil.readShort(data, idx);
            // idx is still 2 here, so CMD_LENG must count every byte after the length field
            // itself: for a 113-byte array the field must read 109. This also means no trailing
            // bytes may follow the declared command.
            if (idx + 2 + s1 != data.length) {
                OnePassLogger.e(TAG, SignatureVerifier.decodeXorString(""),
                        LocalFailCountContext.decodeString(""));
                OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
                throw new TlvException(SignatureVerifier.decodeXorString(""));
            }

            // idx is advanced only after the length check, because the check above still needs idx
            // pointing at the start of the length field.
            idx += 2;

            s1 = ByteUtil.readShortOffset(data, idx);
            idx += 2;
            // The command code element is mandatory and must directly follow the outer header.
            if (s1 != 0x280D) {
                OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));

                throw new TlvException(LocalFailCountContext.decodeString(""));
            }

            // CMD_CODE 길이[2] = 1
            s1 = ByteUtil.readShortOffset(data, idx);
            idx += 2;
            // Its length must be exactly 1, so the single byte read at idx below is the whole
            // command code.
            if (s1 != 0x0001) {
                OnePassLogger.e(TAG, SignatureVerifier.decodeXorString(""),
                        LocalFailCountContext.decodeString(""));
                OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));

                throw new TlvException(SignatureVerifier.decodeXorString(""));
            }

            // Stored as a boxed Byte; validate treats only null as missing, so a code byte of 0 is
            // accepted.
            cmd.setCmdCode(data[idx]);
            idx += 1;

            // Peek at the next tag without advancing; each optional block below consumes tag,
            // length and value only when the tag matches, then peeks again.
            s1 = ByteUtil.readShortOffset(data, idx);
            // Key ID is optional: when absent, s1 still holds the peeked tag for the credential
            // test that follows.
            if (s1 == 0x2804) {
                idx += 2;
                s2 = ByteUtil.readShortOffset(data, idx);
                idx += 2;
                cmd.setKeyId(ByteUtil.copyRange(data, idx, s2));
                idx += s2;

                s1 = ByteUtil.readShortOffset(data, idx);
            }

            // Credential is mandatory, so any other tag here throws. A nonce, signature or entry
            // placed before it fails this test, and elements out of the documented order fail here
            // or at the later signature test.
            if (s1 == 0x2E0A) {
                idx += 2;
                s2 = ByteUtil.readShortOffset(data, idx);
                idx += 2;

                cmd.setCredential(ByteUtil.copyRange(data, idx, s2));
                idx += s2;

                s1 = ByteUtil.readShortOffset(data, idx);
            } else {
                OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""),
                        SignatureVerifier.decodeXorString(""));
                OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                throw new TlvException(LocalFailCountContext.decodeString(""));
            }

            // Nonce is optional and, when present, must sit between the credential and the
            // signature.
            if (s1 == 0x2810) {
                idx += 2;
                s2 = ByteUtil.readShortOffset(data, idx);
                idx += 2;

                cmd.setNonce(ByteUtil.copyRange(data, idx, s2));
                idx += s2;

                s1 = ByteUtil.readShortOffset(data, idx);
            }

            // Signature is mandatory. It is the last required element, so reaching the array end
            // right after it yields a complete command with no aux data and no entries.
            if (s1 == 0x2805) {
                idx += 2;
                s2 = ByteUtil.readShortOffset(data, idx);
                idx += 2;

                cmd.setSignData(ByteUtil.copyRange(data, idx, s2));
                idx += s2;

                // Returning here avoids peeking past the end; aux data and entries are set to null
                // explicitly on this path.
                if (idx == data.length) {
                    OnePassLogger.i(TAG, LocalFailCountContext.decodeString(""),
                            SignatureVerifier.decodeXorString(""));
                    cmd.setAuxData(null);
                    cmd.setEntries(null);
                    OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                    return cmd;
                }

                s1 = ByteUtil.readShortOffset(data, idx);

            } else {
                OnePassLogger.e(TAG, SignatureVerifier.decodeXorString(""),
                        LocalFailCountContext.decodeString(""));
                OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
                throw new TlvException(SignatureVerifier.decodeXorString(""));
            }

            // Aux data is optional; after it the array may end, or entries must follow.
            if (s1 == 0x2803) {
                idx += 2;
                s2 = ByteUtil.readShortOffset(data, idx);
                idx += 2;

                cmd.setAuxData(ByteUtil.copyRange(data, idx, s2));
                idx += s2;

                if (idx == data.length) {
                    OnePassLogger.i(TAG, LocalFailCountContext.decodeString(""),
                            SignatureVerifier.decodeXorString(""));
                    cmd.setEntries(null);
                    OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                    return cmd;
                }

                s1 = ByteUtil.readShortOffset(data, idx);
            }

            // Whatever follows the signature or the aux data must be a run of one or more entries;
            // any other tag is rejected by the else branch.
            if (s1 == 0x2801) {
                List<byte[]> entries = new ArrayList<>();

                do {
                    // Each entry is read relative to idx: the tag at idx, the length at idx + 2
                    // and the value from idx + 4. An entry of length 10 therefore advances idx by
                    // 14. The first pass relies on the 0x2801 test already made above.
                    s2 = ByteUtil.readShort(data, idx + 2);

                    entries.add(ByteArrayUtil.subArray(data, idx + 4, s2));
                    idx += (s2 + 4);

                } while ((idx != data.length) && (ByteUtil.readShortOffset(data, idx) == 0x2801));

                // 엔트리 설정
                cmd.setEntries(entries.toArray(new byte[0][]));

                // 올바르지 않은 데이터의 경우
                if (idx != data.length) {
                    // Reached when the loop stopped on a tag other than 0x2801 before the array
                    // end; entries are already stored on cmd, but cmd is never returned because of
                    // the throw.
                    OnePassLogger.e(TAG, SignatureVerifier.decodeXorString(""),
                            LocalFailCountContext.decodeString(""));
                    OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));

                    throw new TlvException(
                            SignatureVerifier.decodeXorString(""));
                }
            } else {
                OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""),
                        SignatureVerifier.decodeXorString(""));
                OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
                throw new TlvException(LocalFailCountContext.decodeString(""));
            }

            OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
            // Only reached after the entries loop consumed the array exactly.
            return cmd;
        } catch (IndexOutOfBoundsException e) {
            // 바이트배열 파싱 위치가 실제 바이트 배열 크기를 넘어서는 경우 해당 예외가 발생
            OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""),
                    SignatureVerifier.decodeXorString("") + e.getMessage());

            OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""),
                    SignatureVerifier.decodeXorString(""));
            OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
            // Reads past the end reach callers as TlvException, the same type the explicit format
            // checks throw.
            throw new TlvException(LocalFailCountContext.decodeString(""));
        }
    }

    /**
     * Returns the encoded size of this object.
     *
     * @return encoded size in bytes
     * <p>
     * <pre>
     * 0x3403:CMD_LENG[2]:0x280D:LENG[2]:CMD_CODE[1]:
     * 	[
     * 		KeyID	{0x2804 : KEYH_LENG[2]:KEYH_DATA[N]}
     * 		Credential	{0x2E0A : CRED_LENG[2]:CRED_DATA[N]}
     * 		Nonce	{0x2810 : NONC_LENG[2]:NONC_DATA[N]}
     * 	    Signature	{0x2805 : SIGN_LENG[2]:SIGN_DATA[N]}
     * 	    AuxInfo		{0x2803 : AUXI_LENG[2]:AUXI_DATA[N]}
     * 	    Entries		{0x2801 : ENTRY_LENG[2]:ENTRY_DATA[N]}
     * 	]
     *	</pre>
     * @throws TlvException
     */
    short encodedSize() throws TlvException {
        OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));

        // Validation runs first, so credential and signData are known to be non-null when their
        // lengths are added below; a failure is logged and rethrown unchanged.
        try {
            validate();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, SignatureVerifier.decodeXorString(""),
                    LocalFailCountContext.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
            throw e;
        }

        // 헤더 길이 : CMD[2]:CMD_LENG[2]:0x280D[2]:LENG[2]:CMD_CODE[1]
        short size = 4 + 5;
        // ****Key ID
        if (keyId != null) {
            // KEYH[2]:KEYH_LENG[2]:KEYH_DATA[N]
            size += 4 + keyId.length;
        }
        // ****Credential
        size += 4 + credential.length; // CRED[2]:CRED_LENG[2]:CRED_DATA[N]

        // ****챌린지 헤더
        if (nonce != null) {
            // CHAL[2]:CHAL_LENG[2]:CHAL_DATA[N]
            size += 4 + nonce.length;
        }

        // ****연산 결과
        // SIGN_SIGN[2]:SIGN_LENG[2]:SIGN_DATA[N]
        // 서명 길이
        size += 4 + signData.length;

        // ****Aux
        // AUXI_AUXI[2]:AUXI_LENG[2]:AUXI_DATA[N]
        if (auxData != null) {
            // Each optional element adds its two-byte tag and two-byte length only when it is
            // present, mirroring the conditions encode writes under.
            size += 4 + auxData.length;
        }

        // ****응답 엔트리
        // ENDR[2]:ENDR_LENG[2]:ENTRY[N]
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // Every entry is written with its own 0x2801 tag and length, so each one adds four
                // bytes of overhead.
                size += 4 + entries[i].length;
            }
        }
        OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
        // Example: a command code, a 32-byte credential and a 64-byte signature give 9 + 36 + 68 =
        // 113. Adding an 8-byte nonce and entries of 10 and 20 bytes gives 113 + 12 + 14 + 24 =
        // 163. The total is held in a short, like the two-byte length fields.
        return size;
    }

    /**
     * SignCmd 필드 유효성 확인
     *
     * @throws TlvException
     */
    boolean validate() throws TlvException {
        // Checks only the three elements that parse and encode treat as mandatory; the key ID,
        // nonce, aux data and entries may be null.
        OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));

        if (cmdCode == null) {
            OnePassLogger.e(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
            OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }

        if (credential == null) {
            OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
            OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
            throw new TlvException(LocalFailCountContext.decodeString(""));
        }

        if (signData == null) {
            OnePassLogger.e(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
            OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }
        OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
        // The method returns true or throws, never false; encodedSize ignores the return value and
        // relies on the exception.
        return true;
    }

    /**
     * SignCmd to byte array
     *
     * @return byte array
     * @throws TlvException
     */

    public byte[] encode() throws TlvException {
        OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
        try {
            // encodedSize validates the fields and fixes the array length up front. Every write
            // below must land inside this array, and idx is compared with size at the end.
            int size = encodedSize();
            byte[] out = new byte[size];
            int idx = 0;

            ByteUtil.writeShortTo((short) 0x3403, out, idx);
            idx += 2;

            // CMD_LENG excludes the outer tag and itself, hence size - 4; parse checks this same
            // value against the array length minus 4.
            ByteUtil.writeShortAt((short) (size - 4), out, idx);
            idx += 2;

            ByteUtil.writeShortTo((short) 0x280D, out, idx);
            idx += 2;

            // CMD_CODE 길이[2] = 1
            ByteUtil.writeShortAt((short) 0x0001, out, idx);
            idx += 2;

            // CMD_CODE[1]
            out[idx] = cmdCode;
            idx += 1;

            // Optional elements are written only when non-null, in the order parse expects: key
            // ID, credential, nonce, signature, aux data, then entries.
            if (keyId != null) {
                ByteUtil.writeShortTo((short) 0x2804, out, idx);
                idx += 2;

                ByteUtil.writeShortAt((short) keyId.length, out, idx);
                idx += 2;

                ByteUtil.copyInto(keyId, out, idx);
                idx += keyId.length;
            }
            // The credential is written unconditionally because encodedSize has already validated
            // that it is present; the same holds for the signature and the unboxed command code.
            ByteUtil.writeShortTo((short) 0x2E0A, out, idx);
            idx += 2;

            // CRED_LENG[2]
            ByteUtil.writeShortAt((short) credential.length, out, idx);
            idx += 2;

            // CRED_DATA[N]
            ByteUtil.copyInto(credential, out, idx);
            idx += credential.length;

            // nonce
            if (nonce != null) {
                ByteUtil.writeShortTo((short) 0x2810, out, idx);
                idx += 2;

                ByteUtil.writeShortAt((short) nonce.length, out, idx);
                idx += 2;

                ByteUtil.copyInto(nonce, out, idx);
                idx += nonce.length;
            }

            // signature
            ByteUtil.writeShortTo((short) 0x2805, out, idx);
            idx += 2;

            ByteUtil.writeShortAt((short) signData.length, out, idx);
            idx += 2;

            ByteUtil.copyInto(signData, out, idx);
            idx += signData.length;

            // aux
            if (auxData != null) {
                ByteUtil.writeShortTo((short) 0x2803, out, idx);
                idx += 2;

                ByteUtil.writeShortAt((short) auxData.length, out, idx);
                idx += 2;

                ByteUtil.copyInto(auxData, out, idx);
                idx += auxData.length;
            }

            // entries
            if (entries != null) {
                // Entries are written back to back, which is the run of repeated tags that parse's
                // do-while loop consumes.
                for (int i = 0; i < entries.length; i++) {
                    ByteUtil.writeShortTo((short) 0x2801, out, idx);
                    idx += 2;
                    ByteUtil.writeShortAt((short) entries[i].length, out, idx);
                    idx += 2;
                    ByteUtil.copyInto(entries[i], out, idx);
                    idx += entries[i].length;
                }
            }

            // 생성된 메세지의 크기가 잘못된 경우
            if (idx != size) {
                // A mismatch means encodedSize and the writes above disagree; the partly filled
                // array is discarded and TlvException is thrown.
                OnePassLogger.e(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
                OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
                throw new TlvException(SignatureVerifier.decodeXorString(""));
            }
            OnePassLogger.d(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
            return out;
        } catch (IndexOutOfBoundsException e) {
            // SignCmd 생성 오류
            OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""),
                    SignatureVerifier.decodeXorString("") + e.getMessage());
            OnePassLogger.e(TAG, LocalFailCountContext.decodeString(""), SignatureVerifier.decodeXorString(""));
            // Overruns while writing are converted to TlvException, the only checked exception
            // encode declares.
            throw new TlvException(LocalFailCountContext.decodeString(""));
        }
    }

    /**
     * Compares the two commands field by field with the ValueUtil helpers and returns false at the
     * first field that differs. It returns true only when all seven fields agree, and a null
     * argument never matches.
     */
    public boolean matches(SignCmd signCmd) {
        // 비교값이 null 인 경우 같지 않은 것으로 처리
        if (signCmd == null) {
            return false;
        }
        if (!ValueUtil.equalsBytes(this.keyId, signCmd.getKeyId())) {
            return false;
        }
        if (!ValueUtil.equalsByte(this.cmdCode, signCmd.getCmdCode())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(this.credential, signCmd.getCredential())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(this.signData, signCmd.getSignData())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(this.nonce, signCmd.getNonce())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(this.auxData, signCmd.getAuxData())) {
            return false;
        }
        if (!ValueUtil.equalsByteMatrix(this.entries, signCmd.getEntries())) {
            return false;
        }

        // SignCmd 정보가 같은 경우
        return true;
    }

    /**
     * Getters return the stored references directly, so changing a returned array changes this
     * command and what encode later writes.
     */
    public byte[] getKeyId() {
        return keyId;
    }

    public Byte getCmdCode() {
        return cmdCode;
    }

    public byte[] getCredential() {
        return credential;
    }

    public byte[][] getEntries() {
        return entries;
    }

    public byte[] getSignData() {
        return signData;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getAuxData() {
        return auxData;
    }

    /**
     * 엔트리 크기 반환
     *
     * @return entries size
     */
    public short entriesSize() {
        // Sums two bytes plus the data length for each entry, whereas encodedSize adds four per
        // entry. Entries of 10 and 20 bytes give 34, and null entries give 0.
        OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));

        int size = 0;
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                size += (2 + entries[i].length);
            }
        }

        OnePassLogger.d(TAG, SignatureVerifier.decodeXorString(""), LocalFailCountContext.decodeString(""));
        // The int total is narrowed to short on return.
        return (short) size;
    }

    /**
     * Setters store the given reference without copying and without checks; field rules are
     * enforced only when encodedSize calls validate.
     */
    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setCmdCode(Byte cmdCode) {
        this.cmdCode = cmdCode;
    }

    public void setCredential(byte[] credential) {
        this.credential = credential;
    }

    public void setEntries(byte[][] entries) {
        this.entries = entries;
    }

    public void setSignData(byte[] signData) {
        this.signData = signData;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setAuxData(byte[] auxData) {
        this.auxData = auxData;
    }

    @Override
    public String toString() {
        // Builds a debug string from decoded label fragments and each field value; Arrays.toString
        // renders the one-dimensional arrays as their byte values.
        return SignatureVerifier.decodeXorString("")
                + cmdCode
                + LocalFailCountContext.decodeString("")
                + Arrays.toString(keyId)
                + SignatureVerifier.decodeXorString("")
                + Arrays.toString(credential)
                + LocalFailCountContext.decodeString("")
                + Arrays.toString(nonce)
                + SignatureVerifier.decodeXorString("")
                + Arrays.toString(signData)
                + LocalFailCountContext.decodeString("")
                + Arrays.toString(auxData)
                + SignatureVerifier.decodeXorString("")
                + Arrays.toString(entries)
                + LocalFailCountContext.decodeString("");
    }

}
