/*
 * Decodes and encodes a binary tag-length-value record. Each part is a 2-byte tag, a 2-byte length
 * and its bytes, in fixed order: an outer tag 14353 whose length covers the rest, a 1-byte type, a
 * 9-byte label, a 15-byte block of numeric fields, optional extra bytes, zero or more AuthStatus
 * entries, a payload and one or more 2-byte values. parse walks the input with a running offset
 * and fills a new instance through its setters. toBytes goes the other way: it calls
 * encodedLength, which runs validate, to size the buffer, then writes the parts in the same order.
 * Tag numbers are repeated as literals in parse, encodedLength and toBytes, so a change must be
 * made in all of them.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.bytes.ByteUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.storage2.PairRecord;
import com.dalleria.oms.auth.utility.AssetReader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance holds one record. Fields are boxed so that validate can tell an unset field (null)
 * from a zero value.
 */
public class AuthRecord {

	private static final String EMPTY = "";

	private Byte type;
	/**
	 * Must be exactly 9 bytes: parse rejects any other label length and validate does the same
	 * before encoding.
	 */
	private byte[] label;
	private Short kind;
	private Byte channel;
	private Integer timestamp;
	private Short size;
	private Short period;
	private Short flags;
	private Short code;
	/**
	 * Optional. It stays null when parse finds no 10252 tag after the fixed block, and encoding
	 * skips it when null.
	 */
	private byte[] extra;
	/**
	 * Optional. It stays null rather than empty when no 10251 tag is present. A non-null empty
	 * array encodes to nothing.
	 */
	private AuthStatus[] entries;
	private byte[] payload;
	/**
	 * One element per trailing 10247 TLV. parse always yields at least one, but encoding accepts
	 * an empty array.
	 */
	private Short shortValues[];

	/**
	 * Reads the input strictly in order with fixed offsets up to the end of the fixed block, then
	 * with a running offset. Every mismatch logs and throws TlvException, so a returned record has
	 * passed every check below.
	 */
	public static AuthRecord parse(byte[] value) throws TlvException {

		OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));

		try {
			AuthRecord authRecord = new AuthRecord();

			// A null input is rejected here, before any read, rather than through the bounds catch
			// at the end.
			if (value == null) {
				OnePassLogger.w(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				throw new TlvException(AssetReader.decodeXor(""));
			}

			// outer tag
			short tlvT = ByteUtil.readShortOffset(value, 0);
			if (tlvT != 14353) {
				OnePassLogger.w(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				throw new TlvException(PairRecord.decodeText(""));
			}

			// outer length covers everything after the 4-byte header
			int tlvL = ByteUtil.readShort(value, 2);

			// The outer length must match the array exactly. For example, a 67-byte array must
			// carry 63 here, the value toBytes writes as total - 4.
			if (tlvL + 4 != value.length) {
				OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				throw new TlvException(AssetReader.decodeXor(""));
			}

			// type tag
			tlvT = ByteUtil.readShortOffset(value, 4);
			if (tlvT != 10253) {
				OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				throw new TlvException(PairRecord.decodeText(""));
			}

			// type length
			tlvL = ByteUtil.readShort(value, 6);
			// With a length of exactly 1, the type value sits at index 8 and the label tag starts
			// at index 9.
			if (tlvL != 1) {
				OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				throw new TlvException(AssetReader.decodeXor(""));
			}

			// type value
			authRecord.setType(value[8]);

			// label tag
			tlvT = ByteUtil.readShortOffset(value, 9);
			if (tlvT != 11787) {
				OnePassLogger.w(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				throw new TlvException(PairRecord.decodeText(""));
			}

			// label length
			int labelLength = ByteUtil.readShort(value, 11);
			// Because only 9 passes, every later fixed position is constant. The block tag is at
			// 22, its length at 24 and its values start at 26.
			if (labelLength != 9) {
				OnePassLogger.w(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				throw new TlvException(AssetReader.decodeXor(""));
			}

			// label value
			authRecord.setLabel(ByteUtil.copyRange(value, 13, labelLength));

			// tag of the fixed-size block
			tlvT = ByteUtil.readShortOffset(value, 13 + labelLength);
			if (tlvT != 10249) {
				OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				throw new TlvException(PairRecord.decodeText(""));
			}

			// length of the fixed-size block
			tlvL = ByteUtil.readShort(value, 15 + labelLength);
			// The 15 bytes are 2 kind + 1 channel + 4 timestamp + 2 size + 2 period + 2 flags + 2
			// code. They are read at 26, 28, 29, 33, 35, 37 and 39, ending at index 40.
			if (tlvL != 15) {
				OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				throw new TlvException(AssetReader.decodeXor(""));
			}

			// values of the fixed-size block
			authRecord.setKind(ByteUtil.readShortAt(value, 15 + labelLength + 2));
			authRecord.setChannel(value[15 + labelLength + 2 + 2]);
			authRecord.setTimestamp(ByteUtil.readIntAt(value, 15 + labelLength + 2 + 2 + 1));
			authRecord.setSize(ByteUtil.readShortAt(value, 15 + labelLength + 2 + 2 + 1 + 4));
			authRecord.setPeriod(ByteUtil.readShortAt(value, 15 + labelLength + 2 + 2 + 1 + 4 + 2));
			authRecord.setFlags(ByteUtil.readShortAt(value, 15 + labelLength + 2 + 2 + 1 + 4 + 2 + 2));
			authRecord.setCode(ByteUtil.readShortAt(value, 15 + labelLength + 2 + 2 + 1 + 4 + 2 + 2 + 2));

			// optional extra data
			tlvT = ByteUtil.readShortOffset(value, 15 + labelLength + 2 + 2 + 1 + 4 + 2 + 2 + 2 + 2);
			// Offset 41 is the first byte after the fixed block. The tag read here decides which
			// optional parts follow.
			int offset = 15 + labelLength + 2 + 2 + 1 + 4 + 2 + 2 + 2 + 2;
			// The extra length is read at 43 and its bytes start at 45. The offset then moves past
			// the 4-byte header and the data, so 6 extra bytes move it from 41 to 51. Extra must
			// come before any entry. An extra tag placed after an entry is not recognised here and
			// ends up failing the payload tag check.
			if (tlvT == 10252) {
				tlvL = ByteUtil.readShortOffset(value, 15 + labelLength + 2 + 2 + 1 + 4 + 2 + 2 + 2 + 2 + 2);

				authRecord.setExtra(ByteUtil.copyRange(value, 15 + labelLength + 2 + 2 + 1 + 4 + 2 + 2 + 2 + 2 + 2 + 2, tlvL));
				offset += tlvL + 2 + 2;

				tlvT = ByteUtil.readShortOffset(value, offset);
			}

			// optional repeated entries
			if (tlvT == 10251) {
				ArrayList<AuthStatus> authList = new ArrayList<AuthStatus>();

				do {
					short length = ByteUtil.readShortOffset(value, offset + 2);
					int tlvLen = length + 2 + 2;
					AuthStatus authStatus = AuthStatus.parse(ByteArrayUtil.copyRange(value, offset, tlvLen));
					authList.add(authStatus);
					offset += tlvLen;

					tlvT = ByteUtil.readShortOffset(value, offset);
				} while (tlvT == 10251);

				AuthStatus[] tmpAuths = new AuthStatus[] {};
				tmpAuths = authList.toArray(tmpAuths);
				authRecord.setEntries(tmpAuths);

			}

			// payload tag
			if (tlvT != 10250) {
				OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				throw new TlvException(PairRecord.decodeText(""));
			}

			// payload length
			tlvL = ByteUtil.readShortOffset(value, offset + 2);
			// payload value
			authRecord.setPayload(ByteUtil.copyRange(value, offset + 2 + 2, tlvL));

			offset += 2 + 2 + tlvL;

			tlvT = ByteUtil.readShortOffset(value, offset);
			// At least one 2-byte value TLV must follow the payload. A record that ends right
			// after the payload is rejected.
			if (tlvT != 10247) {
				OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
				throw new TlvException(AssetReader.decodeXor(""));
			}

			// trailing short values, one per TLV, up to the end of the data
			ArrayList<Short> valueList = new ArrayList<Short>();
			// Takes the 2 bytes right after each header as the value. It advances by the stated
			// length, masked to 0..65535, plus 4, so a length of 2 gives the 6-byte step that
			// toBytes writes. The end-of-array test comes first, so no tag is read past the last
			// byte.
			do {
				short itemLength = ByteUtil.readShortOffset(value, offset + 2);
				short item = ByteUtil.readShortAt(value, offset + 2 + 2);
				valueList.add(item);

				offset += ((itemLength & 0xFFFF) + 2 + 2);
			} while (offset != value.length && ByteUtil.readShortOffset(value, offset) == 10247);

			Short[] tmpValues = new Short[] {};
			tmpValues = valueList.toArray(tmpValues);
			authRecord.setShortValues(tmpValues);

			// Bytes left over under a tag other than 10247 end the loop early and are rejected
			// here.
			if (offset != value.length) {
				OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
				throw new TlvException(PairRecord.decodeText(""));
			}

			OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			return authRecord;
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText("") + e.getMessage());
			OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			throw new TlvException(AssetReader.decodeXor(""));
		}
	}

	/**
	 * Sums the byte size of the encoded record from the fields, running validate first so that no
	 * null field is dereferenced. For example, with no extra, no entries, a 10-byte payload and 2
	 * values: 4+5+4+9+19+4+10+12 = 67. The result is a short, and toBytes uses it as both the
	 * buffer size and the outer length source.
	 */
	short encodedLength() throws TlvException {

		OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
		try {
			validate();
		} catch (TlvException te) {
			OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor("") + te.getMessage());
			OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			throw te;
		}

		// outer header
		short length = 4;

		// type TLV
		length += 5;
		// label TLV
		length += 4;
		length += label.length;
		// fixed-size TLV
		length += 19;

		if (extra != null) {
			length += 4;
			length += extra.length;
		}

		if (entries != null) {
			for (int idx = 0; idx < entries.length; idx++) {
				// Adds 4 bytes of tag and length on top of each entry's computeSize(). toBytes
				// copies encode() instead, so the two must agree or the final size check in
				// toBytes throws.
				length += entries[idx].computeSize() + 4;
			}
		}

		// payload TLV
		length += 4;
		length += payload.length;

		// one 6-byte TLV per short value
		for (int idx = 0; idx < shortValues.length; idx++) {
			length += 6;
		}

		OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
		return length;
	}

	/**
	 * Checks only that each mandatory field is set and that label is 9 bytes long. Extra and
	 * entries are not checked because they are optional. It either returns true or throws, never
	 * false.
	 */
	boolean validate() throws TlvException {

		OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
		if (type == null) {
			OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			throw new TlvException(PairRecord.decodeText(""));
		}

		if (label == null || label.length != 9) {
			OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			throw new TlvException(AssetReader.decodeXor(""));
		}

		if (kind == null) {
			OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			throw new TlvException(PairRecord.decodeText(""));
		}

		if (channel == null) {
			OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			throw new TlvException(AssetReader.decodeXor(""));
		}

		if (timestamp == null) {
			OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			throw new TlvException(PairRecord.decodeText(""));
		}

		if (size == null) {
			OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			throw new TlvException(AssetReader.decodeXor(""));
		}

		if (period == null) {
			OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			throw new TlvException(PairRecord.decodeText(""));
		}

		if (flags == null) {
			OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			throw new TlvException(AssetReader.decodeXor(""));
		}

		if (code == null) {
			OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			throw new TlvException(PairRecord.decodeText(""));
		}

		if (payload == null) {
			OnePassLogger.e(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
			throw new TlvException(AssetReader.decodeXor(""));
		}

		if (shortValues == null) {
			OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			throw new TlvException(PairRecord.decodeText(""));
		}

		OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
		return true;
	}

	/**
	 * Produces the inverse of parse. Validation and sizing both come from encodedLength, so a
	 * record missing a mandatory field throws before any byte is written.
	 */
	public byte[] toBytes() throws TlvException {

		OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
		short total = encodedLength();
		short rel = 0;
		byte[] tmp = new byte[total];

		// outer tag
		ByteUtil.writeShortTo((short) 14353, tmp, rel);
		rel += 2;

		// outer length, without the header
		ByteUtil.writeShortAt((short) (total - 4), tmp, rel);
		rel += 2;

		// type tag
		ByteUtil.writeShortTo((short) 10253, tmp, rel);
		rel += 2;

		// type length
		ByteUtil.writeShortAt((short) 1, tmp, rel);
		rel += 2;

		// type value
		tmp[rel] = type.byteValue();
		rel += 1;

		// label tag
		ByteUtil.writeShortTo((short) 11787, tmp, rel);
		rel += 2;

		// label length
		ByteUtil.writeShortAt((short) label.length, tmp, rel);
		rel += 2;

		// label value
		ByteUtil.copyInto(label, tmp, rel);
		rel += label.length;

		// tag of the fixed-size block
		ByteUtil.writeShortTo((short) 10249, tmp, rel);
		rel += 2;

		// length of the fixed-size block
		ByteUtil.writeShortAt((short) 15, tmp, rel);
		rel += 2;

		// values of the fixed-size block
		ByteUtil.writeShort(kind.shortValue(), tmp, rel);
		rel += 2;

		tmp[rel] = channel.byteValue();
		rel += 1;

		ByteUtil.writeInt(timestamp.intValue(), tmp, rel);
		rel += 4;

		ByteUtil.writeShort(size.shortValue(), tmp, rel);
		rel += 2;

		ByteUtil.writeShort(period.shortValue(), tmp, rel);
		rel += 2;

		ByteUtil.writeShort(flags.shortValue(), tmp, rel);
		rel += 2;

		ByteUtil.writeShort(code.shortValue(), tmp, rel);
		rel += 2;

		// optional extra data
		if (extra != null) {
			ByteUtil.writeShortTo((short) 10252, tmp, rel);
			rel += 2;

			ByteUtil.writeShortAt((short) extra.length, tmp, rel);
			rel += 2;

			ByteUtil.copyInto(extra, tmp, rel);
			rel += extra.length;
		}

		// optional entries, each already encoded as a TLV
		if (entries != null) {
			// Copied as returned by encode(), which is expected to include the entry's own 10251
			// tag and length, matching what parse hands to AuthStatus.parse.
			for (int idx = 0; idx < entries.length; idx++) {
				byte[] index = entries[idx].encode();
				ByteUtil.copyInto(index, tmp, rel);
				rel += index.length;
			}
		}

		// payload tag
		ByteUtil.writeShortTo((short) 10250, tmp, rel);
		rel += 2;

		// payload length
		ByteUtil.writeShortAt((short) payload.length, tmp, rel);
		rel += 2;

		// payload value
		ByteUtil.copyInto(payload, tmp, rel);
		rel += payload.length;

		// one TLV per short value
		for (int idx = 0; idx < shortValues.length; idx++) {
			ByteUtil.writeShortTo((short) 10247, tmp, rel);
			rel += 2;

			ByteUtil.writeShortAt((short) 2, tmp, rel);
			rel += 2;

			ByteUtil.writeShort(shortValues[idx].shortValue(), tmp, rel);
			rel += 2;
		}

		// Catches any disagreement between the size predicted by encodedLength and the bytes
		// actually written, for example an entry whose encode() length differs from computeSize()
		// + 4.
		if (rel != total) {
			OnePassLogger.e(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			OnePassLogger.d(EMPTY, PairRecord.decodeText(""), AssetReader.decodeXor(""));
			throw new TlvException(PairRecord.decodeText(""));
		}

		OnePassLogger.d(EMPTY, AssetReader.decodeXor(""), PairRecord.decodeText(""));
		return tmp;
	}


	// getter and setter

	public byte[] getLabel() {
		// Getters return the stored references, so a caller changing a returned array changes this
		// record.
		return label;
	}

	public byte[] getPayload() {
		return payload;
	}

	public Short[] getShortValues() {
		return shortValues;
	}

	public Short getCode() {
		return code;
	}

	public Byte getType() {
		return type;
	}

	public Short getKind() {
		return kind;
	}

	public byte[] getExtra() {
		return extra;
	}

	public Short getSize() {
		return size;
	}

	public Short getPeriod() {
		return period;
	}

	public Byte getChannel() {
		return channel;
	}

	public AuthStatus[] getEntries() {
		return entries;
	}

	public Short getFlags() {
		return flags;
	}

	public Integer getTimestamp() {
		return timestamp;
	}


	// setter

	public void setLabel(byte[] label) {
		// Setters store the value as given without checks. Label length and missing fields are
		// only enforced when encoding through validate.
		this.label = label;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public void setShortValues(Short[] shortValues) {
		this.shortValues = shortValues;
	}

	public void setCode(Short code) {
		this.code = code;
	}

	public void setType(Byte types) {
		this.type = types;
	}

	public void setKind(Short kind) {
		this.kind = kind;
	}

	public void setExtra(byte[] extra) {
		this.extra = extra;
	}

	public void setSize(Short size) {
		this.size = size;
	}

	public void setPeriod(Short period) {
		this.period = period;
	}

	public void setChannel(Byte channel) {
		this.channel = channel;
	}

	public void setEntries(AuthStatus[] entries) {
		this.entries = entries;
	}

	public void setFlags(Short flags) {
		this.flags = flags;
	}

	public void setTimestamp(Integer timestamp) {
		this.timestamp = timestamp;
	}


	@Override
	public String toString() {
		// Concatenates every field, including the optional ones that may be null. Arrays are
		// formatted with Arrays.toString, and entries rely on AuthStatus's own toString.
		return PairRecord.decodeText("") + type + AssetReader.decodeXor("") + Arrays.toString(label) + PairRecord.decodeText("") + kind + AssetReader.decodeXor("") + channel + PairRecord.decodeText("") + timestamp + AssetReader.decodeXor("") + size + PairRecord.decodeText("") + period + AssetReader.decodeXor("") + flags + PairRecord.decodeText("") + code + AssetReader.decodeXor("") + Arrays.toString(extra) + PairRecord.decodeText("") + Arrays.toString(entries) + AssetReader.decodeXor("") + Arrays.toString(payload) + PairRecord.decodeText("") + Arrays.toString(shortValues) + AssetReader.decodeXor("");
	}
}
