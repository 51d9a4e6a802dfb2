/*
 * Parses a tag-length-value byte message into a TlvMessage and rejects any structure that breaks
 * its rules. Each element is a 2-byte tag and a 2-byte length, both little-endian, followed by the
 * value, so each handler returns length + 4 as the bytes it used. parse checks the outer 0x3E02
 * header and walks its children through parseElement, which dispatches on the tag and recurses
 * through parseNestedElements for the 0x3E04 container. The seenTags table, reset at the start of
 * each parse, rejects repeated tags and proves at the end that every required tag appeared.
 * Because that table is an instance field, one parser instance should run only one parse at a
 * time.
 */
package com.priretec.fido.tlv;

import static com.priretec.fido.bytes.ByteUtil.copyRange;
import static com.priretec.fido.bytes.ByteUtil.readIntAt;
import static com.priretec.fido.bytes.ByteUtil.readShort;
import static com.priretec.fido.bytes.ByteUtil.readShortAt;
import static com.priretec.fido.bytes.ByteUtil.readShortOffset;
import static com.priretec.fido.uaf.auth.common.Tags.isComposite;
import static com.priretec.fido.uaf.auth.common.Tags.isCritical;
import static com.dalleria.oms.auth.utility.crypto.Sha1Digest.decodeStrings;
import static com.priretec.fido.uaf.application.UAFContext.decodeMessage;

import com.priretec.fido.core.exception.TlvException;

import java.util.Hashtable;

public class TlvParser {

    /**
     * Reads the tag at offset and returns how many bytes the element spans, header included, so
     * callers can advance to the next sibling. parentTag is passed down so each handler can check
     * that its tag appears under the right container. Tags with no dedicated case are skipped by
     * their declared length.
     */
    private int parseElement(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        int size = 0;
        short tag = readShortOffset(data, offset);

        if (isComposite(tag)) {
            switch (tag) {
            case (short) 0x3E04: {
                size = parseNestedElements(msg, data, offset, parentTag);
                break;
            }
            // This composite tag is always rejected wherever it appears.
            case (short) 0x3E11: {
                throw new TlvException(decodeStrings(""));
            }
            // This composite tag is skipped using only its declared length, without the
            // critical-tag check that skipUnknownTag makes.
            case (short) 0x3E12: {
                short elementLen = readShort(data, offset + 2);
                if (elementLen < 0) {
                    throw new TlvException(decodeStrings(""));
                }
                size = elementLen + 4;
                break;
            }
            default: {
                short elementLen = readShort(data, offset + 2);
                size = skipUnknownTag(tag, elementLen);
                break;
            }
            }
        } else {
            switch (tag) {
            case (short) 0x2E06: {
                size = parseTrailer(msg, data, offset, parentTag);
                break;
            }
            case (short) 0x2E09: {
                size = parseAttestation(msg, data, offset, parentTag);
                break;
            }
            case (short) 0x2E0A: {
                size = parseSignature(msg, data, offset, parentTag);
                break;
            }
            case (short) 0x2E0B: {
                size = parseSessionId(msg, data, offset, parentTag);
                break;
            }
            case (short) 0x2E0D: {
                size = parseCounter(msg, data, offset, parentTag);
                break;
            }
            case (short) 0x2E0E: {
                size = parseAlgorithmFlagVersion(msg, data, offset, parentTag);
                break;
            }
            case (short) 0x2E0F: {
                size = parsePublicKey(msg, data, offset, parentTag);
                break;
            }
            case (short) 0x2E10: {
                size = parseExtension(msg, data, offset, parentTag);
                break;
            }
            default: {
                short elementLen = readShort(data, offset + 2);
                size = skipUnknownTag(tag, elementLen);
                break;
            }
            }
        }
        return size;
    }

    /**
     * Walks the top-level children of the 0x3E02 element and then checks the message as a whole.
     * The sizes returned by parseElement are summed until they reach the declared length, so a
     * child must not extend past it. Throws TlvException for a wrong outer tag, a length mismatch,
     * a missing or repeated required tag, or a flag and extension combination that is not allowed.
     */
    public TlvMessage parse(byte[] data) throws TlvException {
        TlvMessage msg = new TlvMessage();
        short STLVLen;
        int size = 0;
        int total = 0;

        short tag = readShortOffset(data, 0);
        if (tag != (short) 0x3E02) {
            throw new TlvException(decodeMessage(""));
        }

        // Must run before the first parseElement call, because every handler looks up its tag in
        // seenTags.
        initSeenTags();

        STLVLen = readShort(data, 2);
        // Elements start right after the 4-byte tag/length header
        int offset = 4;

        // The loop body runs at least once, so even a declared length of 0 or below parses one
        // element. The total then exceeds the declared length and the check below fails.
        do {
            size = parseElement(msg, data, offset, (short) 0x3E02);
            total += size;
            offset += size;
        } while (total < STLVLen);

        // For example, a declared length of 20 with children of 12 and 8 bytes ends at exactly 20.
        // Children of 12 and 12 end at 24, which overshoots and is rejected.
        if (total != STLVLen) {
            throw new TlvException(decodeStrings(""));
        }

        verifyAllTagsSeen();

        // Flag 1 forbids an extension element and flag 2 requires one; any other flag value
        // accepts either case. The flag is stored by parseAlgorithmFlagVersion.
        if (msg.getFlag() == 1) {
            if (msg.getExtension() != null) {
                throw new TlvException(decodeMessage(""));
            }
        } else if (msg.getFlag() == 2) {
            if (msg.getExtension() == null) {
                throw new TlvException(decodeStrings(""));
            }
        }
        return msg;
    }

    /**
     * Each element handler follows the same order: reject a repeat, check the parent container,
     * read the length, store the value, mark the tag seen, and return length + 4. The session id
     * must sit directly inside 0x3E04.
     */
    private int parseSessionId(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x2E0B)) {
            throw new TlvException(decodeMessage(""));
        }
        if (parentTag != (short) 0x3E04)
            throw new TlvException(decodeStrings(""));
        short length = readShort(data, offset + 2);
        if (length != 9) // Tag 11787 must be length 9 only.
            throw new TlvException(decodeMessage(""));

        msg.setSessionId(copyRange(data, offset + 4, (int) length));
        seenTags.put((short) 0x2E0B, true);
        return (int) (length + 4);
    }

    /**
     * The 5-byte value holds a 2-byte algorithm at offset+4, a 1-byte flag at offset+6 and a
     * 2-byte version at offset+7, giving a span of 9 bytes.
     */
    private int parseAlgorithmFlagVersion(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x2E0E)) {
            throw new TlvException(decodeMessage(""));
        }
        if (parentTag != (short) 0x3E04) {
            throw new TlvException(decodeStrings(""));
        }
        short length = readShort(data, offset + 2);
        if(length != 5) { // Tag 11790 must be length 5 only.
            throw new TlvException(decodeMessage(""));
        }
        msg.setAlgorithm(readShortAt(data, offset + 4));
        msg.setFlag(data[offset + 6]);
        msg.setVersion(readShortAt(data, offset + 7));
        seenTags.put((short) 0x2E0E, true);
        return (int) (length + 4);
    }

    /**
     * The public key has no fixed length. A negative length fails in copyRange, and a zero length
     * stores null.
     */
    private int parsePublicKey(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x2E0F)) {
            throw new TlvException(decodeMessage(""));
        }
        if (parentTag != (short) 0x3E04) {
            throw new TlvException(decodeStrings(""));
        }
        short length = readShort(data, offset + 2);
        msg.setPublicKey(copyRange(data, offset + 4, (int) length));
        seenTags.put((short) 0x2E0F, true);
        return (int) (length + 4);
    }

    /**
     * The 4-byte value is read as a little-endian int, so the element spans 8 bytes.
     */
    private int parseCounter(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x2E0D)) {
            throw new TlvException(decodeMessage(""));
        }
        if (parentTag != (short) 0x3E04) {
            throw new TlvException(decodeStrings(""));
        }
        short length = readShort(data, offset + 2);
        if (length != 4) { // Tag 11789 must be length 4 only.
            throw new TlvException(decodeMessage(""));
        }
        msg.setCounter(readIntAt(data, offset + 4));
        seenTags.put((short) 0x2E0D, true);
        return (int) (length + 4);
    }

    /**
     * The signature value has no fixed length and is copied as is; a zero length stores null.
     */
    private int parseSignature(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x2E0A)) {
            throw new TlvException(decodeStrings(""));
        }
        if (parentTag != (short) 0x3E04) {
            throw new TlvException(decodeMessage(""));
        }
        short length = readShort(data, offset + 2);
        msg.setSignature(copyRange(data, offset + 4, (int) length));
        seenTags.put((short) 0x2E0A, true);
        return (int) (length + 4);
    }

    /**
     * The attestation value has no fixed length and is copied as is; a zero length stores null.
     */
    private int parseAttestation(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x2E09)) {
            throw new TlvException(decodeMessage(""));
        }
        if (parentTag != (short) 0x3E04) {
            throw new TlvException(decodeStrings(""));
        }
        short length = readShort(data, offset + 2);
        msg.setAttestation(copyRange(data, offset + 4, (int) length));
        seenTags.put((short) 0x2E09, true);
        return (int) (length + 4);
    }

    /**
     * Unlike the other handlers, the trailer must be a direct child of the outer 0x3E02 element,
     * not of 0x3E04.
     */
    private int parseTrailer(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x2E06)) {
            throw new TlvException(decodeMessage(""));
        }
        if (parentTag != (short) 0x3E02) {
            throw new TlvException(decodeStrings(""));
        }
        short length = readShort(data, offset + 2);
        msg.setTrailer(copyRange(data, offset + 4, (int) length));
        seenTags.put((short) 0x2E06, true);
        return (int) (length + 4);
    }

    /**
     * Parses the children of the 0x3E04 container the same way parse walks the top level, passing
     * 0x3E04 as their parent. A second 0x3E04 placed inside it is rejected by the parent check,
     * not by the seen check, because this tag is marked seen only after its children finish.
     */
    private int parseNestedElements(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x3E04)) {
            throw new TlvException(decodeStrings(""));
        }
        if (parentTag != (short) 0x3E02) {
            throw new TlvException(decodeMessage(""));
        }
        int size = 0;

        short length = readShort(data, offset + 2);
        int cumulative = 0;
        int nestedOffset = offset + 4;

        do {
            size = parseElement(msg, data, nestedOffset, (short) 0x3E04);
            cumulative += size;
            nestedOffset += size;
        } while (cumulative < length);

        if (cumulative != length) {
            throw new TlvException(decodeStrings(""));
        }

        // Marked only after every child is parsed and the summed sizes match the declared length
        // exactly.
        seenTags.put((short) 0x3E04, true);

        // The raw data keeps the container's own 4-byte header, so a length of 30 copies 34 bytes
        // starting at the tag.
        int totalLen = (int) (length + 4);
        msg.setRawData(copyRange(data, offset, totalLen));

        return totalLen;
    }

    /**
     * Extension is the only tag that verifyAllTagsSeen treats as optional; whether it must appear
     * is decided by the flag check in parse.
     */
    private int parseExtension(TlvMessage msg, byte[] data, int offset, short parentTag) throws TlvException {
        if (seenTags.get((short) 0x2E10)) {
            throw new TlvException(decodeMessage(""));
        }
        if (parentTag != (short) 0x3E04) {
            throw new TlvException(decodeStrings(""));
        }
        short length = readShort(data, offset + 2);
        msg.setExtension(copyRange(data, offset + 4, (int) length));
        seenTags.put((short) 0x2E10, true);
        return (int) (length + 4);
    }

    /**
     * A tag that isCritical reports as critical cannot be skipped and causes an error that
     * includes the tag value. Otherwise the element is passed over; for example, a length of 6
     * skips 10 bytes.
     */
    private int skipUnknownTag(short tag, short length) throws TlvException {
        if (isCritical(tag)) {
            throw new TlvException(decodeMessage("") + tag + decodeStrings(""));
        }
        if (length < 0) {
            throw new TlvException(decodeStrings(""));
        }
        return (int) (length + 4);
    }

    /**
     * Every tag that a handler looks up must have an entry here, since a missing key would unbox
     * null and throw.
     */
    private void initSeenTags() {
        seenTags = new Hashtable<Short, Boolean>();
        seenTags.put((short) 0x3E04, false); // 0x3E04, TLV
        seenTags.put((short) 0x2E0B, false); // 0x2E0B, Session ID (AAID)
        seenTags.put((short) 0x2E0E, false); // 0x2E0E, Version Flag And Algorithm
        seenTags.put((short) 0x2E0F, false); // 0x2E0F, Public Key
        seenTags.put((short) 0x2E0A, false); // 0x2E0A, Signature
        seenTags.put((short) 0x2E09, false); // 0x2E09, ATT
        seenTags.put((short) 0x2E10, false); // 0x2E10, Extension
        seenTags.put((short) 0x2E0D, false); // 0x2E0D, Counter
        seenTags.put((short) 0x2E06, false); // 0x2E06, Trailer
    }

    /**
     * The tags are checked in a fixed order and only the first one missing is reported. The
     * extension tag 0x2E10 is not checked here.
     */
    private void verifyAllTagsSeen() throws TlvException {
        if (!seenTags.get((short) 0x3E04)) {
            throw new TlvException(decodeStrings(""));
        } else if (!seenTags.get((short) 0x2E0B)) {
            throw new TlvException(decodeMessage(""));
        } else if (!seenTags.get((short) 0x2E0E)) {
            throw new TlvException(decodeStrings(""));
        } else if (!seenTags.get((short) 0x2E0F)) {
            throw new TlvException(decodeMessage(""));
        } else if (!seenTags.get((short) 0x2E0A)) {
            throw new TlvException(decodeStrings(""));
        } else if (!seenTags.get((short) 0x2E09)) {
            throw new TlvException(decodeMessage(""));
        } else if (!seenTags.get((short) 0x2E0D)) {
            throw new TlvException(decodeStrings(""));
        } else if (!seenTags.get((short) 0x2E06)) {
            throw new TlvException(decodeMessage(""));
        }
    }

    /**
     * Maps each known tag to whether it has appeared in the current parse; it is replaced at the
     * start of each parse call.
     */
    private Hashtable<Short, Boolean> seenTags;
}
