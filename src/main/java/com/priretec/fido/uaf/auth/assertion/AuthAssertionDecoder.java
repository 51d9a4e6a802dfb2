/*
 * Decodes a tag-length-value byte array into an AuthAssertion, where each element is a 2-byte tag,
 * a 2-byte length and that many bytes of content. decode checks the outer tag 15874, resets
 * tagTable, then walks the outer content through parseElement. parseElement uses Tags.isComposite
 * to pick a handler. Composite handlers loop back into parseElement with their own tag as the
 * parent, and leaf handlers check that parent, store one field and set their flag in tagTable.
 * After the walk, decode checks that the required flags are set and that the authentication mode
 * agrees with whether a transaction content hash is present.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.auth.crypto.SECP256K1;
import com.priretec.fido.uaf.util.TLVHelper;

import java.util.Hashtable;

public class AuthAssertionDecoder {
    /**
     * Flags for whether each tag has already been decoded, keyed by tag, so repeats can be
     * rejected and required tags checked at the end; initTagTable rebuilds it at the start of
     * every decode, so decode calls on one instance share it.
     */
    private Hashtable<Short, Boolean> tagTable;

    /**
     * Reads the tag at offset and dispatches to its handler, returning the total bytes consumed by
     * that element, header included. Callers add this to their running offset, so each handler
     * must return exactly 4 plus its content length.
     */
    private int parseElement(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        int decodingLen = 0;
        // At least the 4-byte tag and length header must fit before the tag is read.
        if (offset < 0 || offset + 4 > data.length) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        short currentTag = TLVHelper.readTag(data, offset);
        // Composite and non-composite tags use separate switches, so a number can be handled in
        // one group and not in the other.
        if (!Tags.isComposite(currentTag)) {
            switch (currentTag) {
                case 11785:
                    decodingLen = parseBlock(authAssertion, data, offset, parentTag);
                    break;
                case 11789:
                    decodingLen = parseUint32(authAssertion, data, offset, parentTag);
                    break;
                case 11791:
                    decodingLen = parseData(authAssertion, data, offset, parentTag);
                    break;
                // these tags are skipped without keeping their content
                case 420:
                    decodingLen = 4 + readCheckedLength(data, offset + 2);
                    break;
                case 11795:
                    decodingLen = 4 + readCheckedLength(data, offset + 2);
                    break;
                case 11786:
                    decodingLen = parseBytes(authAssertion, data, offset, parentTag);
                    break;
                case 11796:
                    decodingLen = parseSequence(authAssertion, data, offset, parentTag);
                    break;
                case 11782:
                    decodingLen = parseHeader(authAssertion, data, offset, parentTag);
                    break;
                case 421:
                    decodingLen = parseOptionalBlob(authAssertion, data, offset, parentTag);
                    break;
                case 11787:
                    decodingLen = parseCounter(authAssertion, data, offset, parentTag);
                    break;
                case 11790:
                    decodingLen = parseKeyInfo(authAssertion, data, offset, parentTag);
                    break;
                case 11792:
                    decodingLen = parseRecord(authAssertion, data, offset, parentTag);
                    break;
                default:
                    // An unrecognised leaf tag is skipped, or rejected if critical, and its length
                    // is bounds-checked first because the argument is evaluated before
                    // skipUnknownTag runs.
                    decodingLen = skipUnknownTag(currentTag, readCheckedLength(data, offset + 2));
                    break;
            }
        } else {
            switch (currentTag) {
                case 15890:
                    decodingLen = parseContainer(authAssertion, data, offset, parentTag);
                    break;
                case 4516:
                    decodingLen = parseList(authAssertion, data, offset, parentTag);
                    break;
                case 15876:
                    decodingLen = parseGroup(authAssertion, data, offset, parentTag);
                    break;
                case 15889:
                    // This composite tag is rejected wherever it appears, before its length is
                    // read.
                    throw new AuthException(SECP256K1.decodeString(""));
                default:
                    decodingLen = skipUnknownTag(currentTag, readCheckedLength(data, offset + 2));
                    break;
            }
        }
        return decodingLen;
    }

    /**
     * Entry point; the returned assertion has passed the length, repeat, parent, required-tag and
     * mode checks, and any failure is an AuthException.
     */
    public AuthAssertion decode(byte[] data) throws AuthException {
        AuthAssertion assertion = new AuthAssertion();
        int decodingLen = 0;
        short bytesLength = 0;
        int decodedLen = 0;
        int parsedLen = 0;
        if (data.length < 4) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        // The outer element must carry tag 15874, and its children are parsed with that tag as
        // their parent.
        if (TLVHelper.readTag(data, 0) != 15874) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        // Must run before any parse method, since each one reads its flag from tagTable and a
        // missing key would fail on unboxing.
        initTagTable();

        bytesLength = readCheckedLength(data, 2);
        decodingLen = 4;
        // Children are parsed back to back from offset 4. For an outer length of 20 holding
        // elements of 12 and 8 bytes, parsedLen goes 12 then 20 and the loop stops. An element
        // that runs past the outer length makes parsedLen exceed it.
        do {
            decodedLen = parseElement(assertion, data, decodingLen, (short) 15874);
            decodingLen += decodedLen;
            parsedLen += decodedLen;
        } while (parsedLen < bytesLength);

        // Catches that overrun, where the children did not end exactly at the declared outer
        // length.
        if (parsedLen != bytesLength) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }

        validateRequiredTags();
        // Mode 1 must not carry a transaction content hash and mode 2 must; other mode values are
        // not checked here.
        if (assertion.getAuthenticationMode() == 1 && assertion.getTrContentHash() != null) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        if (assertion.getAuthenticationMode() == 2 && assertion.getTrContentHash() == null) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        return assertion;
    }

    /**
     * Handles tag 11787, which is allowed once and only inside tag 15876. Its fixed 9-byte content
     * is stored as the AAID, so it returns 4 + 9 = 13.
     */
    private int parseCounter(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11787)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        if (parentTag != 15876) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        byte[] tmp = null;
        int decodingLen = 4;
        int bytesLength = readCheckedLength(data, offset + 2);
        if (bytesLength != 9) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        tmp = TLVHelper.readBytes(data, offset + decodingLen, bytesLength);
        authAssertion.setAAID(tmp);
        tagTable.put((short) 11787, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Handles tag 11790 with exactly 5 content bytes, read in order: a 2-byte version at offset+4,
     * a 1-byte mode at offset+6 and a 2-byte algorithm-and-encoding value at offset+7. It returns
     * 4 + 5 = 9.
     */
    private int parseKeyInfo(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11790)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (parentTag != 15876) {
            throw new AuthException(SECP256K1.decodeString(""));
        }

        int decodingLen = 4;
        int bytesLength = readCheckedLength(data, offset + 2);
        if (bytesLength != 5) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        authAssertion.setAuthenticatorVersion(TLVHelper.readUint16(data, offset + decodingLen));
        decodingLen += 2;

        // The mode byte set here is the value decode later compares against 1 and 2.
        authAssertion.setAuthenticationMode(Byte.valueOf(data[offset + decodingLen]));
        decodingLen += 1;

        authAssertion.setSignatureAlgAndEncoding(TLVHelper.readUint16(data, offset + decodingLen));
        decodingLen += 2;
        tagTable.put((short) 11790, true);
        return decodingLen;
    }

    /**
     * Stores the content of tag 11791 as the authenticator nonce. The length is not fixed, so any
     * in-bounds length, zero included, is accepted.
     */
    private int parseData(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11791)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (parentTag != 15876) {
            throw new AuthException(SECP256K1.decodeString(""));
        }

        byte[] tmp = null;
        int decodingLen = 4;
        short bytesLength = readCheckedLength(data, offset + 2);
        tmp = TLVHelper.readBytes(data, offset + decodingLen, bytesLength);
        authAssertion.setAuthnrNonce(tmp);
        tagTable.put((short) 11791, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Handles tag 11789 with exactly 4 content bytes read as an unsigned 32-bit sign counter,
     * returning 8.
     */
    private int parseUint32(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11789)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        if (parentTag != 15876) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }

        int decodingLen = 4;
        short bytesLength = readCheckedLength(data, offset + 2);
        if (bytesLength != 4) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        authAssertion.setSignCounter(TLVHelper.readUint32(data, offset + decodingLen));
        tagTable.put((short) 11789, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Stores the content of tag 11786 as the final challenge, at any in-bounds length, once and
     * only inside tag 15876.
     */
    private int parseBytes(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11786)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (parentTag != 15876) {
            throw new AuthException(SECP256K1.decodeString(""));
        }

        byte[] tmp = null;
        int decodingLen = 4;
        short bytesLength = readCheckedLength(data, offset + 2);
        tmp = TLVHelper.readBytes(data, offset + decodingLen, bytesLength);
        authAssertion.setFinalChallenge(tmp);
        tagTable.put((short) 11786, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Stores the content of tag 11785 as the key ID, under the same once-only, parent-15876 rules
     * as the other leaf handlers.
     */
    private int parseBlock(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11785)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        if (parentTag != 15876) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }

        byte[] tmp = null;
        int decodingLen = 4;
        short bytesLength = readCheckedLength(data, offset + 2);
        tmp = TLVHelper.readBytes(data, offset + decodingLen, bytesLength);
        authAssertion.setKeyId(tmp);
        tagTable.put((short) 11785, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Unlike the other leaf handlers, tag 11782 must sit directly under the outer tag 15874,
     * beside tag 15876 and not inside it; its content is stored as the signature.
     */
    private int parseHeader(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11782)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (parentTag != 15874) {
            throw new AuthException(SECP256K1.decodeString(""));
        }

        byte[] tmp = null;
        int decodingLen = 4;
        short bytesLength = readCheckedLength(data, offset + 2);
        tmp = TLVHelper.readBytes(data, offset + decodingLen, bytesLength);
        authAssertion.setSignature(tmp);
        tagTable.put((short) 11782, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Parses composite tag 15876, allowed once and only directly under the outer element. Its
     * children are passed 15876 as their parent, which is the parent most leaf handlers require.
     */
    private int parseGroup(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 15876)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (parentTag != 15874) {
            throw new AuthException(SECP256K1.decodeString(""));
        }

        int bytesLength = readCheckedLength(data, offset + 2);
        int decodingLen = 4;
        int decodedLen = 0;
        // bytesLength counts down the content still to parse. A child that crosses the end drives
        // it negative, which ends the loop and fails the check below.
        do {
            decodedLen = parseElement(authAssertion, data, offset + decodingLen, (short) 15876);
            decodingLen += decodedLen;
            bytesLength -= decodedLen;
        } while (bytesLength > 0);

        if (bytesLength != 0) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        tagTable.put((short) 15876, true);
        // bytesLength is zero here, so this leaves decodingLen at 4 plus the content length.
        decodingLen += bytesLength;

        // the whole element, tag and length included, is kept as signed data
        byte[] tmp = TLVHelper.readBytes(data, offset, decodingLen);
        authAssertion.setSignedData(tmp);

        return decodingLen;

    }

    /**
     * Stores the content of tag 11792 as the transaction content hash, whose presence decode
     * checks against the authentication mode.
     */
    private int parseRecord(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11792)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (parentTag != 15876) {
            throw new AuthException(SECP256K1.decodeString(""));
        }

        byte[] tmp = null;
        int decodingLen = 4;
        short bytesLength = readCheckedLength(data, offset + 2);
        tmp = TLVHelper.readBytes(data, offset + decodingLen, bytesLength);
        authAssertion.setTrContentHash(tmp);
        tagTable.put((short) 11792, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Composite tag 15890 is accepted under any parent. Its children get 15890 as their parent,
     * which none of the leaf handlers here accept, so a data-bearing child makes the decode fail.
     */
    private int parseContainer(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 15890)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        int bytesLength = readCheckedLength(data, offset + 2);
        int decodingLen = 4;
        int decodedLen = 0;

        do {
            decodedLen = parseElement(authAssertion, data, offset + decodingLen, (short) 15890);
            decodingLen += decodedLen;
            bytesLength -= decodedLen;
        } while (bytesLength > 0);

        if (bytesLength != 0) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }

        tagTable.put((short) 15890, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Composite tag 11796 follows the same count-down loop as tag 15890, with no parent check, and
     * its children see 11796 as their parent.
     */
    private int parseSequence(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 11796)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }

        int bytesLength = readCheckedLength(data, offset + 2);
        int decodingLen = 4;
        int decodedLen = 0;

        do {
            decodedLen = parseElement(authAssertion, data, offset + decodingLen, (short) 11796);
            decodingLen += decodedLen;
            bytesLength -= decodedLen;
        } while (bytesLength > 0);

        if (bytesLength != 0) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        tagTable.put((short) 11796, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Composite tag 4516 is the only parent that parseOptionalBlob accepts, so bio ID elements
     * must appear inside it.
     */
    private int parseList(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (tagTable.get((short) 4516)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }

        int bytesLength = readCheckedLength(data, offset + 2);
        int decodingLen = 4;
        int decodedLen = 0;

        do {
            decodedLen = parseElement(authAssertion, data, offset + decodingLen, (short) 4516);
            decodingLen += decodedLen;
            bytesLength -= decodedLen;
        } while (bytesLength > 0);

        if (bytesLength != 0) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }

        tagTable.put((short) 4516, true);
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * The element may repeat without error. Every occurrence is bounds-checked and consumed, but
     * only the first sets the bio ID.
     */
    private int parseOptionalBlob(AuthAssertion authAssertion, byte[] data, int offset, short parentTag) throws AuthException {
        if (parentTag != 4516) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }

        byte[] tmp = null;
        int decodingLen = 4;
        int bytesLength = readCheckedLength(data, offset + 2);
        tmp = TLVHelper.readBytes(data, offset + decodingLen, bytesLength);
        // only the first occurrence is kept, repeats are skipped
        if (!tagTable.get((short) 421)) {
            authAssertion.setBioId(tmp);
            tagTable.put((short) 421, true);
        }
        decodingLen += bytesLength;
        return decodingLen;
    }

    /**
     * Returns 4 plus the content length so the caller steps over the element, unless
     * Tags.isCritical marks the tag as one that must be understood, in which case decoding stops
     * with the tag number in the message.
     */
    private int skipUnknownTag(short tag, short bytesLen) throws AuthException {
        int decodingLen = 4;
        if (Tags.isCritical(tag)) {
            throw new AuthException(SECP256K1.decodeString("") + tag + UAFContext.decodeMessage(""));
        } else {
            decodingLen += bytesLen;
        }
        return decodingLen;
    }

    /**
     * Reads the 2-byte length at lengthOffset and guarantees the content it announces lies inside
     * data, so later reads starting at lengthOffset + 2 stay in bounds.
     */
    private static short readCheckedLength(byte[] data, int lengthOffset) throws AuthException {
        if (lengthOffset < 0 || lengthOffset + 2 > data.length) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        short length = TLVHelper.readLength(data, lengthOffset);
        // A negative length is rejected, as is content that would end past the array. For example,
        // a length of 10 at lengthOffset 2 needs data.length of at least 14.
        if (length < 0 || lengthOffset + 2 + length > data.length) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        return length;
    }

    /**
     * Lists every tag whose repeats are tracked; each flag starts false and is set to true by its
     * handler.
     */
    private void initTagTable() {
        tagTable = new Hashtable<>();
        tagTable.put((short) 15876, false);
        tagTable.put((short) 11787, false);
        tagTable.put((short) 11790, false);
        tagTable.put((short) 11791, false);
        tagTable.put((short) 11786, false);
        tagTable.put((short) 11785, false);
        tagTable.put((short) 11792, false);
        tagTable.put((short) 11789, false);
        tagTable.put((short) 11782, false);
        tagTable.put((short) 15890, false);
        tagTable.put((short) 11796, false);
        tagTable.put((short) 4516, false);
        tagTable.put((short) 421, false);
    }

    /**
     * Tags 15890, 11796, 4516, 11792 and 421 are optional and not checked here; every other
     * tracked tag must have been decoded.
     */
    private void validateRequiredTags() throws AuthException {
        if (!tagTable.get((short) 15876)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        if (!tagTable.get((short) 11787)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (!tagTable.get((short) 11790)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        if (!tagTable.get((short) 11791)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (!tagTable.get((short) 11786)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        if (!tagTable.get((short) 11785)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
        if (!tagTable.get((short) 11789)) {
            throw new AuthException(SECP256K1.decodeString(""));
        }
        if (!tagTable.get((short) 11782)) {
            throw new AuthException(UAFContext.decodeMessage(""));
        }
    }
}
