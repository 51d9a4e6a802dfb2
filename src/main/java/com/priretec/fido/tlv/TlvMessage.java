/*
 * Builds a nested tag-length-value byte encoding of a message whose fields are filled in one by
 * one through setters. toBytes asks getRecordLength for its size, which runs validateFields and
 * the flag/extension rule through getBodyLength. It then wraps the body from encodeBody and a
 * trailer TLV inside an outer record with tag 0x3E02. Every length method and encoder validates
 * again, so each of them throws TlvException until all required fields and the trailer are set.
 * sameContent compares messages field by field, and two static string helpers sit beside the
 * encoder.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.util.Base64Helper;
import com.priretec.fido.util.ValueUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteUtil;
import com.dalleria.oms.asm.api.dialog.ui.pin.PinUtil;

import java.util.Arrays;

/**
 * Mutable holder whose fields stay null until set; encoding needs every field except extension and
 * rawData.
 */
public class TlvMessage {
	
	/**
	 * Must be exactly 9 bytes, or validateFields rejects it.
	 */
	private byte[] sessionId;           //9
	private Short algorithm;            //2
	private Byte flag;                  //1
	private Short version;              //2
	private byte[] publicKey;           //n
	private byte[] signature;           //n
	private byte[] extension;           //n
	private byte[] attestation;         //n
	private Integer counter;            //4
	private byte[] trailer;             //n
	/**
	 * Not encoded and not compared by sameContent; set only through the package-private setter and
	 * printed by toString.
	 */
	private byte[] rawData;             //n
	
	/**
	 * Adds the outer 4-byte tag and length header to the record length, so this equals the length
	 * of the array from toBytes, e.g. 315 + 4 = 319.
	 */
	public short getTotalLength() throws TlvException {
		return (short) (4 + getRecordLength());
	}
	
	private short getRecordLength() throws TlvException {
		short bodyLengthReturn = getBodyLength();

		// The trailer is checked only after getBodyLength has run, so missing body fields are
		// reported first.
		if (trailer == null) {
			throw new TlvException(PinUtil.decodeString(""));
		}

		// Record payload is the body TLV (4-byte header plus body) followed by the trailer TLV
		// (4-byte header plus trailer); a 275-byte body and a 32-byte trailer give 4 + 275 + 4 +
		// 32 = 315.
		return (short) (0x4 + bodyLengthReturn + 0x4 + trailer.length);
	}
	
	private short getBodyLength() throws TlvException {
		validateFields();
		// Flag 1: no extension allowed, flag 2: extension required
		if (flag == 1 && extension != null) {
			throw new TlvException(Base64Helper.unscrambleString(""));
		}

		if (flag == 2 && extension == null) {
			throw new TlvException(PinUtil.decodeString(""));
		}

		// An absent extension still costs its 4-byte header, because encodeBody writes its tag
		// with length 0.
		int extensionLength = extension == null ? 0 : extension.length;

		// Each 0x4 is one TLV header, 0x2 + 0x01 + 0x2 are algorithm, flag and version packed into
		// one TLV, and the last 0x4 is the counter value. A 65-byte key, 64-byte signature, no
		// extension and 100-byte attestation give 4+9+4+5+4+65+4+64+4+0+4+100+4+4 = 275. The sum
		// is narrowed to short, so it only holds up to 32767.
		return ((short) (0x4 + sessionId.length + 0x4 + 0x2 + 0x01 + 0x2 + 0x4 + publicKey.length + 0x4 + signature.length + 0x4 + extensionLength + 0x4 + attestation.length + 0x4 + 0x4));
	}

	/**
	 * Rejects any null required field and a session id of any length but 9. Extension is left to
	 * the flag rule and trailer to getRecordLength.
	 */
	private void validateFields() throws TlvException {
		if(this.sessionId == null || this.sessionId.length != 9)
			throw new TlvException(PinUtil.decodeString(""));
		if(this.algorithm == null)
			throw new TlvException(Base64Helper.unscrambleString(""));
		if(this.flag == null)
			throw new TlvException(PinUtil.decodeString(""));
		if(this.version == null)
			throw new TlvException(Base64Helper.unscrambleString(""));
		if(this.publicKey == null)
			throw new TlvException(PinUtil.decodeString(""));
		if(this.signature == null)
			throw new TlvException(Base64Helper.unscrambleString(""));
		if(this.attestation == null)
			throw new TlvException(PinUtil.decodeString(""));
		if(this.counter == null)
			throw new TlvException(Base64Helper.unscrambleString(""));
	}
	
	public byte[] toBytes() throws TlvException {
		
		short lengthRecord = getRecordLength();

		// Sized as the record plus its 4-byte header, matching getTotalLength.
		byte[] result = new byte[lengthRecord+4];
		
		short signature = (short) 0x3E02;
		ByteUtil.writeShortTo(signature, result, 0);
		
		ByteUtil.writeShortAt(lengthRecord, result, 2);

		byte[] bodyByteArray = encodeBody();
		ByteUtil.copyInto(bodyByteArray, result, 0x4);
		// The trailer TLV starts right after the whole body TLV, header included.
		int startPosition = 0x4 + bodyByteArray.length;

		// Trailer is already included in the record length
		short trailerTag = (short) 0x2E06;
		ByteUtil.writeShortTo(trailerTag, result, startPosition);

		short trailerLength = (short) trailer.length;
		ByteUtil.writeShortAt(trailerLength, result, startPosition + 0x02);

		ByteUtil.copyInto(trailer, result, startPosition + 0x04);

		// Guards that the trailer ends exactly at the array's end, so the length arithmetic and
		// the writes agree.
		if (startPosition + (0x4 + trailer.length) != lengthRecord + 0x4) {
			throw new TlvException(Base64Helper.unscrambleString(""));
		}
		
		return result;
	}
	
	/**
	 * Lays out, in order, the session id, the packed algorithm/flag/version, the public key,
	 * signature, extension, attestation and counter, each behind a 2-byte tag and a 2-byte length,
	 * all under tag 0x3E04.
	 */
	public byte[] encodeBody() throws TlvException {
		
		short bodyLength = getBodyLength();

		byte[] data = new byte[bodyLength + 4];

		short bodyTag = (short) 0x3E04;
		ByteUtil.writeShortTo(bodyTag, data, 0x00);
		ByteUtil.writeShortAt(bodyLength, data, 0x02);

		short sessionIDTag = (short) 0x2E0B;
		ByteUtil.writeShortTo(sessionIDTag, data, 0x04);

		ByteUtil.writeShortAt((short) sessionId.length, data, 0x06);
		ByteUtil.copyInto(sessionId, data, 0x08);
		int currentOffset = 0x08 + sessionId.length;

		short algTag = (short) 0x2E0E;
		ByteUtil.writeShortTo(algTag, data, currentOffset);

		// Length 5 covers the three packed values: 2-byte algorithm, 1-byte flag, 2-byte version.
		short algorithmLength = (short) 0x5;
		ByteUtil.writeShortAt(algorithmLength, data, currentOffset + 0x2);

		ByteUtil.writeShort(algorithm, data, currentOffset + 0x4);

		// The flag goes at offset 6 from the algorithm TLV's start, after tag, length and
		// algorithm.
		data[currentOffset + 0x2 + 0x4] = flag;

		ByteUtil.writeShort(version, data, currentOffset + 0x2 + 0x4 + 0x01);

		short publicKeyTag = (short) 0x2E0F;
		ByteUtil.writeShortTo(publicKeyTag, data, currentOffset + 0x2 + 0x4 + 0x01 + 0x2);

		short publicKeyLength = (short) publicKey.length;
		ByteUtil.writeShortAt(publicKeyLength, data, currentOffset + 0x2 + 0x4 + 0x01 + 0x2 + 0x2);

		ByteUtil.copyInto(publicKey, data, currentOffset + 0x2 + 0x4 + 0x01 + 0x2 + 0x4);
		// Skips the 9-byte algorithm TLV and the key's 4-byte header plus its data: 13 + key
		// length.
		currentOffset += 0x2 + 0x4 + 0x01 + 0x2 + 0x4 + publicKey.length;

		short signatureTag = (short) 0x2E0A;
		ByteUtil.writeShortTo(signatureTag, data, currentOffset);

		short signatureLength = (short) signature.length;
		ByteUtil.writeShortAt(signatureLength, data, currentOffset + 0x2);

		ByteUtil.copyInto(signature, data, currentOffset + 0x2 + 0x2);
		currentOffset += 0x2 + 0x2 + signature.length;

		short extensionTag = (short) 0x2E10;
		ByteUtil.writeShortTo(extensionTag, data, currentOffset);

		if (extension == null) {
			ByteUtil.writeShortAt((short) 0, data, currentOffset + 0x2);
		} else {
			ByteUtil.writeShortAt((short) extension.length, data, currentOffset + 0x2);
			ByteUtil.copyInto(extension, data, currentOffset + 0x2 + 0x2);
		}
		// With no extension the offset moves past the header only, matching the zero length
		// written above.
		if (extension == null) {
			currentOffset += 0x2 + 0x2;
		} else {
			currentOffset += 0x2 + 0x2 + extension.length;
		}

		short attestationTag = (short) 0x2E09;
		ByteUtil.writeShortTo(attestationTag, data, currentOffset);

		short attestationLength = (short) attestation.length;
		ByteUtil.writeShortAt(attestationLength, data, currentOffset + 0x2);
		ByteUtil.copyInto(attestation, data, currentOffset + 0x2 + 0x2);
		currentOffset += 0x2 + 0x2 + attestation.length;

		short counterTag = (short) 0x2E0D;
		ByteUtil.writeShortTo(counterTag, data, currentOffset);

		short counterLength = (short) 0x4;
		ByteUtil.writeShortAt(counterLength, data, currentOffset + 0x2);

		ByteUtil.writeInt(counter, data, currentOffset + 0x2 + 0x2);
		// The counter ends at currentOffset + 8, which must equal the array length, bodyLength +
		// 4.
		if (currentOffset + 0x2 + 0x2 + 0x4 != 0x2 + 0x2 + bodyLength) {
			throw new TlvException(Base64Helper.unscrambleString(""));
		}
		return data;
	}
	
	/**
	 * Returns false for null input or at the first differing field, compared through the ValueUtil
	 * helpers; rawData is left out.
	 */
	public boolean sameContent(TlvMessage input) {

		if (input == null) {
			return false;
		}

		if (!ValueUtil.equalsBytes(sessionId, input.getSessionId())) {
			return false;
		}

		if (!ValueUtil.equalsByte(flag, input.getFlag())) {
			return false;
		}

		if (!ValueUtil.equalsShort(algorithm, input.getAlgorithm())) {
			return false;
		}

		if (!ValueUtil.equalsBytes(publicKey, input.getPublicKey())) {
			return false;
		}

		if (!ValueUtil.equalsBytes(signature, input.getSignature())) {
			return false;
		}
		if (!ValueUtil.equalsBytes(attestation, input.getAttestation())) {
			return false;
		}

		if (!ValueUtil.equalsBytes(trailer, input.getTrailer())) {
			return false;
		}
		
		if (!ValueUtil.equalsShort(version, input.getVersion())) {
			return false;
		}
		
		if (!ValueUtil.equalsInteger(counter, input.getCounter())) {
			return false;
		}
		
		if (!ValueUtil.equalsBytes(extension, input.getExtension())) {
			return false;
		}
		
		return true;
		
	}
	
	public byte[] getSessionId() {
		return sessionId;
	}

	/**
	 * Unboxes flag, so it throws NullPointerException if the flag was never set or was set to
	 * null; sameContent calls it on its input.
	 */
	public byte getFlag() {
		return flag;
	}

	public Short getAlgorithm() {
		return algorithm;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public byte[] getSignature() {
		return signature;
	}

	public byte[] getAttestation() {
		return attestation;
	}

	public byte[] getTrailer() {
		return trailer;
	}

	public Short getVersion() {
		return version;
	}

	public Integer getCounter() {
		return counter;
	}
	
	public byte[] getRawData() {
		return rawData;
	}
	
	public byte[] getExtension() {
		return extension;
	}
	
	public void setSessionId(final byte[] sessionId) {
		this.sessionId = sessionId;
	}

	public void setFlag(final Byte flag) {
		this.flag = flag;
	}

	public void setAlgorithm(final Short algorithm) {
		this.algorithm = algorithm;
	}

	public void setPublicKey(final byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public void setSignature(final byte[] signature) {
		this.signature = signature;
	}

	public void setAttestation(final byte[] attestation) {
		this.attestation = attestation;
	}

	public void setTrailer(final byte[] trailer) {
		this.trailer = trailer;
	}
	
	public void setVersion(final Short version) {
		this.version = version;
	}
	
	public void setCounter(final Integer counter) {
		this.counter = counter;
	}
	
	void setRawData(final byte[] rawData) {
		this.rawData = rawData;
	}
	
	public void setExtension(final byte[] extension) {
		this.extension = extension;
	}
	
	@Override
	public String toString() {
		// Arrays.toString renders unset arrays as "null", so partly built messages can still be
		// printed.
		return new StringBuilder()
		.append(PinUtil.decodeString(""))
		.append(Arrays.toString(sessionId))
		.append(Base64Helper.unscrambleString(""))
		.append(algorithm)
		.append(PinUtil.decodeString(""))
		.append(flag)
		.append(Base64Helper.unscrambleString(""))
		.append(version)
		.append(PinUtil.decodeString(""))
		.append(Arrays.toString(publicKey))
		.append(Base64Helper.unscrambleString(""))
		.append(Arrays.toString(signature))
		.append(PinUtil.decodeString(""))
		.append(Arrays.toString(extension))
		.append(Base64Helper.unscrambleString(""))
		.append(Arrays.toString(attestation))
		.append(PinUtil.decodeString(""))
		.append(counter)
		.append(Base64Helper.unscrambleString(""))
		.append(Arrays.toString(trailer))
		.append(PinUtil.decodeString(""))
		.append(Arrays.toString(rawData))
		.append(Base64Helper.unscrambleString(""))
		.toString();
	}

	// XORs characters from the end, alternating the keys 0x61 and 0x0B
	public static String decryptString(String str) {
		
		// Null input throws NullPointerException here.
		char[] raw = str.toCharArray();
		char[] dec = new char[raw.length];
		char k[] = new char[2];
		k[0] = (char)0x0B;
		k[1] = (char)0x61;

		// Walks from the last char in steps of two: the char at i gets 0x61 and the one before it
		// 0x0B. For odd lengths the last pass handles index 0 alone and then breaks.
		for (int i = raw.length - 1; i >= 0 ; i -= 2) {
			dec[i] = (char)((raw[i]) ^ k[1]);
			if (i - 1 < 0) {
				break;
			}
			dec[i-1] = (char)((raw[i-1]) ^ k[0]);
		}

		return new String(dec);
	}

	// Hidden-string decoder: returns its argument unchanged.
	public static String decode(String s) {
		return s;
	}
}
