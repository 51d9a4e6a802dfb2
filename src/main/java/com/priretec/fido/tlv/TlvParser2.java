/*
 * Parses a byte array of nested tag-length-value elements into a TlvPacket, starting from an outer
 * element tagged 0x3e01. Each element has a 4-byte head, a 2-byte tag and then a 2-byte length at
 * offset 2, followed by its value. parse reads the outer head, and parseElement sends each child
 * by tag to a handler. The composite handlers (parseRoot, parseExtendedGroup, parseBasicGroup)
 * loop over their own children by calling parseElement again with their tag as parentTag. Every
 * handler returns the bytes it consumed so its caller can advance. The parsedTags map, rebuilt for
 * each parse, stops repeats and lets validateComplete enforce required tags, so calls on one
 * instance must not overlap.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteUtil;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.MessageDecoder;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Recursive TLV parser that checks each tag is seen at most once, only in its allowed parent,
 * and that all required tags are present.
 */
public class TlvParser2
{
	/**
	 * Keyed by tag, false until that tag's handler succeeds. resetState puts every tag the
	 * handlers look up, so get never returns null during a parse.
	 */
	private Hashtable<Short, Boolean> parsedTags;

	/**
	 * Needs at least 4 bytes and outer tag 0x3e01. Children are parsed until their summed sizes
	 * reach the outer length, that sum must then match exactly, and validateComplete must pass
	 * before the packet is returned.
	 */
	public TlvPacket parse(byte[] data) throws TlvException {
		TlvPacket packet = new TlvPacket();

		int lengthFromData;
		int lengthFromValue = 0;
		int idx;
		int elementLength;

		if (data.length < 4 || ByteUtil.readShortOffset(data, 0) != (short)0x3e01) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}
		// Must run before any handler, since all of them read parsedTags.
		resetState();
		lengthFromData = (int)readLength(data, 0);
		idx = 4;
		// As a do-while, at least one child is parsed even when the outer length is 0.
		do {
			elementLength = parseElement(packet, data, idx, (short)0x3e01);

			lengthFromValue += elementLength;
			idx += elementLength;
		} while (lengthFromValue < lengthFromData);
		// The loop also exits on overshoot, when the last child ran past the outer end: outer
		// length 30 with children of 13 and 20 bytes sums to 33 and throws here.
		if (lengthFromData != lengthFromValue) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		validateComplete();
		return packet;
	}

	/**
	 * Returns the full size (head plus value) of the element at idx. readLength runs first, so a
	 * head that doesn't fit, or a length past the array end, fails before any dispatch.
	 */
	private int parseElement(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		int retVal;
		short elementLength = readLength(data, idx);
		short tag = ByteUtil.readShortOffset(data, idx);
		if (!Tags.isComposite(tag)) {
			switch(tag) {
				case 0x2e05:
					retVal = parseExtensions(packet, data, idx, parentTag);
					break;
				case 0x2e06:
					retVal = parseHeader(packet, data, idx, parentTag);
					break;
				case 0x2e09:
					retVal = parseKeyData(packet, data, idx, parentTag);
					break;
				case 0x2e0a:
					retVal = parsePayload(packet, data, idx, parentTag);
					break;
				case 0x2e0b:
					retVal = parseNonce(packet, data, idx, parentTag);
					break;
				case 0x2e0c:
					retVal = parseProof(packet, data, idx, parentTag);
					break;
				case 0x2e0d:
					retVal = parseTimestampCounter(packet, data, idx, parentTag);
					break;
				case 0x2e0e:
					retVal = parseSchemeHeader(packet, data, idx, parentTag);
					break;
				default: {
					retVal = skipUnknownElement(tag, elementLength);
				} break;
			}
		}
		else {
			// Composite tags
			switch(tag) {
				case 0x3e03:
					retVal = parseRoot(packet, data, idx, parentTag);
					break;
				case 0x3e07:
					retVal = parseExtendedGroup(packet, data, idx, parentTag);
					break;
				case 0x3e08:
					retVal = parseBasicGroup(packet, data, idx, parentTag);
					break;
				// 0x3e11 is rejected under any parent.
				case 0x3e11:
				{
					throw new TlvException(RandomKeyGenerator.unscramble(""));
				}
				// 0x3e12 is accepted under any parent and never recorded in parsedTags, so it may
				// repeat.
				case 0x3e12: // value is skipped
					retVal = elementLength + 4;
					break;
				default: {
					retVal = skipUnknownElement(tag, elementLength);
				} break;
			}
		}

		return retVal;
	}

	/**
	 * Typical leaf handler: reject a repeat, require parent 0x3e03, check the fixed length, store
	 * the value, mark the tag, return length + 4. A nonce head at idx 10 with length 9 returns 13,
	 * so the caller moves to idx 23.
	 */
	private int parseNonce(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		short length;

		if (parsedTags.get((short)0x2e0b).booleanValue()) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		if (parentTag != 0x3e03) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}

		length = readLength(data, idx);
		if (length != 9) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		packet.setNonce(ByteUtil.copyRange(data, idx + 4, length));

		parsedTags.put((short)0x2e0b, Boolean.valueOf(true));
		return length + 4;
	}

	/**
	 * The 7-byte value holds a 2-byte scheme id at +4, a 1-byte kind at +6, a 2-byte mode at +7
	 * and 2-byte flags at +9, ending at idx + 10.
	 */
	private int parseSchemeHeader(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		short length;
		if (parsedTags.get((short)0x2e0e).booleanValue()) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		if (parentTag != 0x3e03) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}

		length = readLength(data, idx);
		if (length != 7) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		packet.setSchemeId(ByteUtil.readShortAt(data, idx + 4));
		packet.setKind(data[idx + 6]);
		packet.setMode(ByteUtil.readShortAt(data, idx + 7));
		packet.setFlags(ByteUtil.readShortAt(data, idx + 9));

		parsedTags.put((short)0x2e0e, Boolean.valueOf(true));
		return length + 4;
	}

	/**
	 * Each group rejects if either group was seen, so a packet holds at most one of 0x3e07 and
	 * 0x3e08, directly under 0x3e01. Children here get parent 0x3e07, the only parent
	 * parseExtensions allows.
	 */
	private int parseExtendedGroup(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		int lengthFromData;
		int lengthFromValue = 0;
		int elementLength = 0;

		if (parsedTags.get((short)0x3e08).booleanValue()) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		if (parsedTags.get((short)0x3e07).booleanValue()) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}
		if (parentTag != 0x3e01) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		lengthFromData = (int)readLength(data, idx);
		lengthFromValue = 0;
		idx += 4;
		do {
			elementLength = parseElement(packet, data, idx, (short)0x3e07);
			lengthFromValue += elementLength;
			idx += elementLength;
		} while (lengthFromValue < lengthFromData);
		if (lengthFromData != lengthFromValue) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}

		// validateComplete decides on the group flags in parsedTags, not on this packet field.
		packet.setExtended(true); //true -> Extended Group

		parsedTags.put((short)0x3e07, Boolean.valueOf(true));
		return lengthFromData + 4;
	}

	private int parseBasicGroup(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		int lengthFromData;
		int lengthFromValue = 0;
		int elementLength = 0;

		if (parsedTags.get((short)0x3e07).booleanValue()) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}
		if (parsedTags.get((short)0x3e08).booleanValue()) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		if (parentTag != 0x3e01) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}

		lengthFromData = (int)readLength(data, idx);
		lengthFromValue = 0;
		idx += 4;
		do {
			elementLength = parseElement(packet, data, idx, (short)0x3e08);
			lengthFromValue += elementLength;
			idx += elementLength;
		} while (lengthFromValue < lengthFromData);
		if (lengthFromData != lengthFromValue) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		packet.setExtended(false); //false -> Basic Group

		parsedTags.put((short)0x3e08, Boolean.valueOf(true));
		return lengthFromData + 4;
	}

	/**
	 * Unlike the other leaves, this consumes a run of consecutive 0x2e05 elements into one array
	 * and returns their summed size: lengths 3 and 5 give 7 + 9 = 16. The run stops when fewer
	 * than 4 bytes remain or the next tag differs, so the repeat check only fires on a later,
	 * separate run.
	 */
	private int parseExtensions(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		if (parsedTags.get((short)0x2e05).booleanValue()) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}
		if (parentTag != 0x3e07) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();

		int lengthFromValue = 0;
		int arraySize = 0;
		short length;
		byte[] buffer;
		// Consecutive elements with the same tag are collected into one list
		do {
			length = readLength(data, idx);
			buffer = ByteUtil.copyRange(data, idx + 4, length);
			arraySize++;
			arrayList.add(buffer);
			lengthFromValue += length + 4;
			idx += length + 4;
		} while (data.length - idx >= 4 && ByteUtil.readShortOffset(data, idx) == (short)0x2e05);
		byte[][] tempData = new byte[arraySize][];

		arrayList.toArray(tempData);
		packet.setExtensions(tempData);

		parsedTags.put((short)0x2e05, Boolean.valueOf(true));
		return lengthFromValue;
	}

	/**
	 * The 8-byte value is read as two ints: timestamp at +4, counter at +8.
	 */
	private int parseTimestampCounter(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		if (parsedTags.get((short)0x2e0d).booleanValue()) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}
		if (parentTag != 0x3e03) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		short length = readLength(data, idx);
		if (length != 8) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}

		packet.setTimestamp(Integer.valueOf(ByteUtil.readIntAt(data, idx + 4)));
		packet.setCounter(Integer.valueOf(ByteUtil.readIntAt(data, idx + 8)));

		parsedTags.put((short)0x2e0d, Boolean.valueOf(true));
		return length + 4;
	}

	/**
	 * Payload, key data, proof and header take any length readLength accepts, including 0.
	 */
	private int parsePayload(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		if (parsedTags.get((short)0x2e0a).booleanValue()) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}
		if (parentTag != 0x3e03) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		short length = readLength(data, idx);
		byte[] buffer = ByteUtil.copyRange(data, idx + 4, length);
		packet.setPayload(buffer);

		parsedTags.put((short)0x2e0a, Boolean.valueOf(true));
		return length + 4;
	}

	private int parseKeyData(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		short length;

		if (parsedTags.get((short)0x2e09).booleanValue()) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}
		if (parentTag != 0x3e03) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		length = readLength(data, idx);
		byte[] buffer = ByteUtil.copyRange(data, idx + 4, length);
		packet.setKeyData(buffer);

		parsedTags.put((short)0x2e09, Boolean.valueOf(true));
		return length + 4;
	}

	/**
	 * Children are parsed with parent 0x3e03, the parent every leaf handler except header and
	 * extensions requires.
	 */
	private int parseRoot(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		if (parsedTags.get((short)0x3e03).booleanValue()) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		if (parentTag != 0x3e01) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}

		int lengthFromData = (int)readLength(data, idx);
		int lengthFromValue = 0;
		idx += 4;
		do {
			int elementLength = parseElement(packet, data, idx, (short)0x3e03);
			lengthFromValue += elementLength;
			idx += elementLength;
		} while (lengthFromValue < lengthFromData);
		if (lengthFromData != lengthFromValue) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}

		parsedTags.put((short)0x3e03, Boolean.valueOf(true));
		// After the loop idx is start + 4 + length, so subtracting length + 4 gives start: root at
		// 4 with length 20 ends with idx 28, and 24 bytes are copied from offset 4.
		lengthFromData  += 4;
		// Whole root element, including its tag and length
		packet.setExtra(ByteUtil.copyRange(data, idx - lengthFromData, lengthFromData));
		return lengthFromData;
	}

	private int parseProof(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		short length;

		if (parsedTags.get((short)0x2e0c).booleanValue()) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		if (parentTag != 0x3e03) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}

		length = readLength(data, idx);
		byte[] buffer = ByteUtil.copyRange(data, idx + 4, length);
		packet.setProof(buffer);

		parsedTags.put((short)0x2e0c, Boolean.valueOf(true));
		return length + 4;
	}

	/**
	 * Unlike the other leaves, the header is accepted under either group.
	 */
	private int parseHeader(TlvPacket packet, byte[] data, int idx, short parentTag) throws TlvException {
		short length;

		if (parsedTags.get((short)0x2e06).booleanValue()) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		if (parentTag != 0x3e07 && parentTag != 0x3e08) {
			throw new TlvException(RandomKeyGenerator.unscramble(""));
		}

		length = readLength(data, idx);
		byte[] buffer = ByteUtil.copyRange(data, idx + 4, length);
		packet.setHeader(buffer);

		parsedTags.put((short)0x2e06, Boolean.valueOf(true));
		return length + 4;
	}

	/**
	 * Tags.isCritical decides the outcome: a critical unknown tag aborts with a message that
	 * includes the tag number, any other is skipped by returning length + 4 without storing
	 * anything.
	 */
	private int skipUnknownElement(short tag, short length) throws TlvException {
		if (Tags.isCritical(tag)) {
			throw new TlvException(new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(tag).append(MessageDecoder.xorDecodeMessage("")).toString());
		}
		else {
			return length + 4;
		}
	}

	/**
	 * Checks that a full 4-byte head fits at idx and that the signed 16-bit length is non-negative
	 * and fits the bytes left. With a 20-byte array and idx 10, lengths 0 to 6 pass. Lengths with
	 * the high bit set read as negative and are rejected, capping values at 32767 bytes.
	 */
	private short readLength(byte[] data, int idx) throws TlvException {
		if (idx < 0 || data.length - idx < 4) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		short length = ByteUtil.readShort(data, idx + 2);
		if (length < 0 || length > data.length - idx - 4) {
			throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		return length;
	}

	private void resetState() {
		parsedTags = new Hashtable<Short, Boolean>();
		parsedTags.put((short)0x3e03, Boolean.valueOf(false));
		parsedTags.put((short)0x2e0b, Boolean.valueOf(false));
		parsedTags.put((short)0x2e0e, Boolean.valueOf(false));
		parsedTags.put((short)0x2e0a, Boolean.valueOf(false));
		parsedTags.put((short)0x2e09, Boolean.valueOf(false));
		parsedTags.put((short)0x2e0d, Boolean.valueOf(false));
		parsedTags.put((short)0x2e0c, Boolean.valueOf(false));
		parsedTags.put((short)0x3e07, Boolean.valueOf(false));
		parsedTags.put((short)0x2e06, Boolean.valueOf(false));
		parsedTags.put((short)0x2e05, Boolean.valueOf(false));
		parsedTags.put((short)0x3e08, Boolean.valueOf(false));
	}

	/**
	 * Checks run in a fixed order, so when several tags are missing the first failing check picks
	 * the exception. Root, nonce, scheme header, payload, key data, timestamp/counter, proof and
	 * header are all required. One group must be present, the extended group needs extensions and
	 * the basic group forbids them.
	 */
	private void validateComplete() throws TlvException {
		if (!parsedTags.get((short)0x3e03).booleanValue())	throw new TlvException(RandomKeyGenerator.unscramble(""));
		if (!parsedTags.get((short)0x2e0b).booleanValue())	throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		if (!parsedTags.get((short)0x2e0e).booleanValue())	throw new TlvException(RandomKeyGenerator.unscramble(""));
		if (!parsedTags.get((short)0x2e0a).booleanValue())	throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		if (!parsedTags.get((short)0x2e09).booleanValue())	throw new TlvException(RandomKeyGenerator.unscramble(""));
		if (!parsedTags.get((short)0x2e0d).booleanValue())	throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		if (!parsedTags.get((short)0x2e0c).booleanValue())	throw new TlvException(RandomKeyGenerator.unscramble(""));
		if (!parsedTags.get((short)0x2e06).booleanValue())	throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		if (!parsedTags.get((short)0x3e07).booleanValue())  {
			if (!parsedTags.get((short)0x3e08).booleanValue()) {
				throw new TlvException(RandomKeyGenerator.unscramble(""));
			}
		}
		if (parsedTags.get((short)0x3e07).booleanValue()) {
			if (!parsedTags.get((short)0x2e05).booleanValue())	throw new TlvException(MessageDecoder.xorDecodeMessage(""));
		}
		if(parsedTags.get((short)0x3e08).booleanValue()) {
			if (parsedTags.get((short)0x2e05).booleanValue()) throw new TlvException(RandomKeyGenerator.unscramble(""));
		}
	}
}
