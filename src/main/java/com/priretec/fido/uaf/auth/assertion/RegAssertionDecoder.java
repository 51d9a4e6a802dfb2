/*
 * Decodes a registration assertion, held as nested tag-length-value records, into a RegAssertion.
 * parseAssertion checks the outer tag and then walks its body with parseTag, which sends each
 * record to a handler chosen by its tag. Composite handlers call parseTag again with their own tag
 * as the parent, so each leaf handler can require a particular parent. The tagTable field is
 * rebuilt on every parse and records which tags have been handled, so handlers can reject repeats
 * and validateRequiredTags can reject missing or conflicting sections at the end. Every handler
 * returns the bytes it consumed, header included, so callers can advance and check sizes exactly.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.fido.uaf.processor.RegReq;
import com.priretec.fido.uaf.util.TLVHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RegAssertionDecoder {
	/**
	 * Maps each tracked tag to whether it has been handled during the current parse. It is
	 * per-instance state that parseAssertion resets, so calls on one instance must not overlap.
	 */
	private Hashtable<Short, Boolean> tagTable = null;
	
	public RegAssertion parseAssertion(byte[] assertion)  throws AuthException {
		RegAssertion tagData = new RegAssertion();
		short rootTag = 0;
		int totalBytes = 0;
		short rootTagSize = 0;

		int tagSize = 0;
		int startIndex = 0;
		
		// Every record starts with a 4-byte header: a 2-byte tag, then a 2-byte length at offset
		// 2, as readTagLength reads it.
		if (assertion == null || assertion.length < 4) {
			throw new AuthException(RegReq.unmaskText(""));
		}
		rootTag = TLVHelper.readTag(assertion, 0);
		if (15873 != rootTag) {
			throw new AuthException(RegReq.unmaskText(""));
		}
		
		startIndex += 2;
		// rootTag check == REG_ASSERTION_TAG
		initTagTable();
		// The body length is checked to fit in the bytes left after the header before the children
		// are walked.
		rootTagSize = readTagLength(assertion, 0);
		startIndex += 2;				
		// Each pass consumes one whole child record. For example, a 20-byte body holding children
		// of 13 and 7 bytes gives totalBytes of 13 and then 20, and the loop stops.
		do {
			tagSize = parseTag(tagData, assertion, startIndex, (short) 15873);
			totalBytes += tagSize;
			startIndex += tagSize;
		} while (totalBytes < rootTagSize);

		// A child whose size runs past the declared body leaves totalBytes above rootTagSize, and
		// that is rejected here.
		if (totalBytes != rootTagSize) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}
		
		// Presence and exclusivity rules can only be judged once the whole body has been walked.
		validateRequiredTags();			
		return tagData;
	}

	/**
	 * Reads the tag at startIndex, uses Tags.isComposite to choose which of the two tag sets to
	 * match, and delegates to that tag's handler along with the enclosing tag. It returns the
	 * record's full size including the 4-byte header.
	 */
	private int parseTag(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag) throws AuthException {
		short curTag = 0;
		int bytesRead = 0;
		int rootSize = 0;

		// The handlers below read the tag and length without their own bounds check, so at least 4
		// bytes must remain here.
		if (startIndex < 0 || startIndex + 4 > assertion.length) {
			throw new AuthException(RegReq.unmaskText(""));
		}
		curTag = TLVHelper.readTag(assertion, startIndex);
		if (!Tags.isComposite(curTag)) {
			switch (curTag) {
			case 420:
			case 11795:
				// skipped without parsing the value
				rootSize = readTagLength(assertion, startIndex);
				// Consumes the 4 header bytes plus the value; for example, a length of 10 consumes
				// 14. There is no repeat or parent check for these tags.
				bytesRead += 4 + rootSize;
				break;
			case 421:
				bytesRead += parseOnceBytes(tagData, assertion, startIndex, parentedTag);
				break;
			case 11781:
				bytesRead += parseByteArrayList(tagData, assertion, startIndex, parentedTag);
				break;
			case 11782:
				bytesRead += parseCheckedBytes(tagData, assertion, startIndex, parentedTag);
				break;
			case 11796:
				bytesRead += parseTagGroup(tagData, assertion, startIndex, parentedTag);
				break;
			case 11785:
				bytesRead += parseBlockBytes(tagData, assertion, startIndex, parentedTag);
				break;
			case 11786:
				bytesRead += parseRawBlock(tagData, assertion, startIndex, parentedTag);
				break;
			case 11787:
				bytesRead += parseAaid(tagData, assertion, startIndex, parentedTag);
				break;
			case 11788:
				bytesRead += parseBytesField(tagData, assertion, startIndex, parentedTag);
				break;
			case 11789:
				bytesRead += parseIntPair(tagData, assertion, startIndex, parentedTag);
				break;
			case 11790:
				bytesRead += parseAuthenticatorData(tagData, assertion, startIndex, parentedTag);
				break;
			default:
				// Unlisted leaf tags are skipped unless Tags.isCritical marks them, in which case
				// the parse fails.
				short value = readTagLength(assertion, startIndex);
				bytesRead += skipUnknownTag(curTag, value);
			}
		} else {
			switch (curTag) {
			case 4516:
				bytesRead += parseSubContainer(tagData, assertion, startIndex, parentedTag);
				break;
			case 15875:
				bytesRead += parseRootSection(tagData, assertion, startIndex, parentedTag);
				break;
			case 15879:
				bytesRead += parseTrueSection(tagData, assertion, startIndex, parentedTag);
				break;
			case 15880:
				bytesRead += parseFalseSection(tagData, assertion, startIndex, parentedTag);
				break;
			case 15889:
				// This composite tag is rejected wherever it appears.
				throw new AuthException(RegReq.unmaskText(""));
			case 15890:
				bytesRead += parseContainer(tagData, assertion, startIndex, parentedTag);
				break;
			default:
				short value = readTagLength(assertion, startIndex);
				bytesRead += skipUnknownTag(curTag, value);
			}
		}
		return bytesRead;
	}

	/**
	 * Returns the header plus the length for a tag that is not critical, so the caller steps over
	 * it. A critical tag fails the parse, with the tag number placed in the message.
	 */
	private int skipUnknownTag(short curTag, short tagLength) throws AuthException {
		int bytesRead = 0;
		if (Tags.isCritical(curTag)) {
			String errorMsg = RegReq.unmaskText("")+curTag+PatternAccuracyDescriptor.unmaskText("");
			throw new AuthException(errorMsg);
		} else {
			bytesRead += 4 + tagLength;
		}
		return bytesRead;
	}

	/**
	 * Reads the 2-byte length that follows the 2-byte tag. It requires the length to be
	 * non-negative and to fit in the bytes after the header; for example, with a 30-byte array and
	 * a startIndex of 10, at most 16 is accepted. Leaf handlers rely on this before they read
	 * their value.
	 */
	private short readTagLength(byte[] assertion, int startIndex) throws AuthException {
		if (startIndex < 0 || startIndex + 4 > assertion.length) {
			throw new AuthException(RegReq.unmaskText(""));
		}
		short tagLength = TLVHelper.readLength(assertion, startIndex + 2);
		if (tagLength < 0 || tagLength > assertion.length - startIndex - 4) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}
		return tagLength;
	}

	/**
	 * Every tag whose handler calls tagTable.get must be listed here, because the result is
	 * unboxed to boolean and an absent key would raise a NullPointerException.
	 */
	private void initTagTable() {
		tagTable = new Hashtable<Short, Boolean>();
		tagTable.put((short) 15875, false);
		tagTable.put((short) 11787, false);
		tagTable.put((short) 11790, false);
		tagTable.put((short) 11786, false);
		tagTable.put((short) 11785, false);
		tagTable.put((short) 11789, false);
		tagTable.put((short) 11788, false);
		tagTable.put((short) 15879, false);
		tagTable.put((short) 11782, false);
		tagTable.put((short) 11781, false);
		tagTable.put((short) 15880, false);
		tagTable.put((short) 15890, false);
		tagTable.put((short) 4516, false);
		tagTable.put((short) 11796, false);
		tagTable.put((short) 421, false);
	}

	/**
	 * Allowed only directly under the outer tag, and only once. Its children are parsed with 15875
	 * as their parent, which is the parent the AAID, counter, key and challenge handlers require.
	 * After the body checks out, the whole record including its header is stored through
	 * setKeyRegData.
	 */
	private int parseRootSection(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		int tagSize = 0;
		int bytesRead = 0;
		short tagLength = 0;
		byte[] rootBytes = null;
		// startIndex moves past the header and the children, so the record's start is kept for the
		// copy made at the end.
		int originstartIndex = startIndex;

		if (tagTable.get((short) 15875)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		if (15873 == parentedTag) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;

			do {
				tagSize = parseTag(tagData, assertion, startIndex, (short) 15875);
				bytesRead += tagSize;
				startIndex += tagSize;
			} while (bytesRead < tagLength);

			if (bytesRead != tagLength) {
				throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
			}

			tagTable.put((short) 15875, true);

			// Covers the header as well as the body; for example, a length of 100 copies 104 bytes
			// starting at the record's tag.
			int rootSize = tagLength + 4;
			rootBytes = TLVHelper.readBytes(assertion, originstartIndex, rootSize);
			tagData.setKeyRegData(rootBytes);
		} else {
			throw new AuthException(RegReq.unmaskText(""));
		}

		return tagLength + 4;
	}

	/**
	 * Single-use leaf, valid only under 15875. Its value bytes go to setKeyId.
	 */
	private int parseBlockBytes(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;
		byte[] keyIDBytes = null;

		if (tagTable.get((short) 11785)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (parentedTag == 15875) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;
			keyIDBytes = TLVHelper.readBytes(assertion, startIndex, tagLength);
			tagData.setKeyId(keyIDBytes);

			tagTable.put((short) 11785, true);
		} else {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		return tagLength + 4;
	}

	/**
	 * Single-use leaf, valid only under 15875. Its value bytes go to setFinalChallenge.
	 */
	private int parseRawBlock(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;
		byte[] finalBytes = null;

		if (tagTable.get((short) 11786)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		if (parentedTag == 15875) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;
			finalBytes = TLVHelper.readBytes(assertion, startIndex, tagLength);
			tagData.setFinalChallenge(finalBytes);

			tagTable.put((short) 11786, true);
		} else {
			throw new AuthException(RegReq.unmaskText(""));
		}

		return tagLength + 4;
	}

	/**
	 * Single-use leaf under 15875 whose value must be exactly 8 bytes: two 4-byte ints read by
	 * TLVHelper.readInt, the first stored as the sign counter and the second as the registration
	 * counter.
	 */
	private int parseIntPair(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;

		if (tagTable.get((short) 11789)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (parentedTag == 15875) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;

			if (tagLength != 8) {
				throw new AuthException(RegReq.unmaskText(""));
			}

			int firstInt = TLVHelper.readInt(assertion, startIndex);
			int SecondInt = TLVHelper.readInt(assertion, startIndex + 4);
			tagData.setSignCounter(Integer.valueOf(firstInt));
			tagData.setRegCounter(Integer.valueOf(SecondInt));

			tagTable.put((short) 11789, true);
		} else {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}
		
		return tagLength + 4;
	}

	/**
	 * Valid only under 4516. Unlike the other leaves, a repeat is not an error: later occurrences
	 * are consumed and their bytes dropped.
	 */
	private int parseOnceBytes(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;

		if (parentedTag == 4516) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;
			byte[] BioIdBytes = TLVHelper.readBytes(assertion, startIndex, tagLength);

			// only the first occurrence is kept
			if (!tagTable.get((short) 421)) {
				tagData.setBioId(BioIdBytes);
				tagTable.put((short) 421, true);
			}
		} else {
			throw new AuthException(RegReq.unmaskText(""));
		}

		return tagLength + 4;
	}

	/**
	 * Single-use leaf accepted under either of the two mutually exclusive sections 15879 and
	 * 15880. Its value bytes go to setSignature.
	 */
	private int parseCheckedBytes(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;
		byte[] signatureBytes = null;

		if (tagTable.get((short) 11782)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (parentedTag == 15879
				|| parentedTag == 15880) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;
			signatureBytes = TLVHelper.readBytes(assertion, startIndex, tagLength);
			tagData.setSignature(signatureBytes);

			tagTable.put((short) 11782, true);
		} else {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		return tagLength + 4;
	}

	/**
	 * Has no parent check. Its children get 15890 as their parent, so any leaf handler that
	 * requires 15875, 15879, 15880 or 4516 rejects them here.
	 */
	private int parseContainer(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		int bytesRead = 0;
		int tagSize = 0;
		short tagLength = 0;

		if (tagTable.get((short) 15890)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		tagLength = readTagLength(assertion, startIndex);
		startIndex += 4;
		do {
			tagSize = parseTag(tagData, assertion, startIndex, (short) 15890);
			bytesRead += tagSize;
			startIndex += tagSize;
		} while (bytesRead < tagLength);

		if (bytesRead != tagLength) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		// The flag is set only after the body has been fully consumed and checked.
		tagTable.put((short) 15890, true);
		return tagLength + 4;
	}

	/**
	 * Container whose children are parsed with 4516 as their parent, which is the only parent
	 * parseOnceBytes accepts.
	 */
	private int parseSubContainer(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		int bytesRead = 0;
		int tagSize = 0;
		short tagLength = 0;

		if (tagTable.get((short) 4516)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		tagLength = readTagLength(assertion, startIndex);
		startIndex += 4;

		do {
			tagSize = parseTag(tagData, assertion, startIndex, (short) 4516);
			bytesRead += tagSize;
			startIndex += tagSize;
		} while (bytesRead < tagLength);

		if (bytesRead != tagLength) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		tagTable.put((short) 4516, true);
		return tagLength + 4;
	}

	/**
	 * Although this tag is matched in the non-composite set, its value is walked as a sequence of
	 * child records with 11796 as their parent.
	 */
	private int parseTagGroup(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		int bytesRead = 0;
		int tagSize = 0;
		short tagLength = 0;

		if (tagTable.get((short) 11796)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		tagLength = readTagLength(assertion, startIndex);
		startIndex += 4;
		do {
			tagSize = parseTag(tagData, assertion, startIndex, (short) 11796);

			bytesRead += tagSize;
			startIndex += tagSize;
		} while (bytesRead < tagLength);

		if (bytesRead != tagLength) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		tagTable.put((short) 11796, true);
		return tagLength + 4;
	}

	/**
	 * Single-use leaf valid only under 15875. Its value bytes go to setPublicKey.
	 */
	private int parseBytesField(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;
		byte[] publickeyBytes = null;

		if (tagTable.get((short) 11788)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (parentedTag == 15875) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;
			publickeyBytes = TLVHelper.readBytes(assertion, startIndex, tagLength);
			tagData.setPublicKey(publickeyBytes);

			tagTable.put((short) 11788, true);
		} else {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		return tagLength + 4;
	}

	/**
	 * Valid only under 15879. It collects a run of consecutive records that share this tag into
	 * one list, and returns the combined size of the run so the caller skips all of them.
	 */
	private int parseByteArrayList(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;
		int tagNum = 0;
		byte[] CertBytes = null;
		int bytesRead = 0;

		if (tagTable.get((short) 11781)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (parentedTag == 15879) {
			List<byte[]> certList = new ArrayList<byte[]>();

			// consecutive entries with the same tag are collected together
			do {
				// For example, three consecutive records with lengths 5, 7 and 6 give a tagNum of
				// 3 and a bytesRead of 9 + 11 + 10 = 30.
				tagNum++;
				tagLength = readTagLength(assertion, startIndex);
				startIndex += 4;
				CertBytes = TLVHelper.readBytes(assertion, startIndex, tagLength);
				certList.add(CertBytes);
				int temp = tagLength + 4;
				bytesRead += temp;
				// startIndex has already passed the header, so adding the value length puts it on
				// the next record's tag.
				startIndex += tagLength;

				// Stops the run when too few bytes remain for another header, so readTag is not
				// called past the array.
				if (startIndex + 4 > assertion.length)
					break;

			} while (TLVHelper.readTag(assertion, startIndex) == 11781);

			// tagNum counts one per added entry, so the array matches the list size exactly.
			byte[][] certBytes = new byte[tagNum][];
			certList.toArray(certBytes);
			tagData.setCertificates(certBytes);

			tagTable.put((short) 11781, true);
		} else {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		return bytesRead;
	}

	/**
	 * Sets the attestation flag to true. It fails if the 15880 section has already been seen, or
	 * if this section is repeated; together with the matching check in parseFalseSection, at most
	 * one of the two can appear.
	 */
	private int parseTrueSection(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		int tagSize = 0;
		int bytesRead = 0;
		short tagLength = 0;
		if (tagTable.get((short) 15880)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (tagTable.get((short) 15879)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		if (15873 == parentedTag) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;

			do {
				tagSize = parseTag(tagData, assertion, startIndex, (short) 15879);
				bytesRead += tagSize;
				startIndex += tagSize;
			} while (bytesRead < tagLength);

			if (bytesRead != tagLength) {
				throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
			}

			// Set only after every child has parsed and the sizes match.
			tagData.setAttestationBasicFull(true);

			tagTable.put((short) 15879, true);
		} else {
			throw new AuthException(RegReq.unmaskText(""));
		}

		return tagLength + 4;
	}

	/**
	 * Mirror of parseTrueSection that sets the attestation flag to false. It fails if 15879 has
	 * been seen or if this section repeats. Its children cannot include 11781, because
	 * parseByteArrayList requires 15879 as the parent.
	 */
	private int parseFalseSection(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		int tagSize = 0;
		int bytesRead = 0;
		short tagLength = 0;

		if (tagTable.get((short) 15879)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (tagTable.get((short) 15880)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		if (15873 == parentedTag) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;

			do {
				tagSize = parseTag(tagData, assertion, startIndex, (short) 15880);
				bytesRead += tagSize;
				startIndex += tagSize;
			} while (bytesRead < tagLength);

			if (bytesRead != tagLength) {
				throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
			}

			tagData.setAttestationBasicFull(false);

			tagTable.put((short) 15880, true);
		} else {
			throw new AuthException(RegReq.unmaskText(""));
		}

		return tagLength + 4;
	}

	
	/**
	 * Single-use leaf under 15875 whose value must be exactly 9 bytes. The bytes are stored
	 * unchanged through setAAID.
	 */
	private int parseAaid(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;
	
		if (tagTable.get((short) 11787)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}
	
		if (15875 == parentedTag) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;
	
			if (tagLength != 9) {
				throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
			}
	
			byte[] aaid = TLVHelper.readBytes(assertion, startIndex, tagLength);
			tagData.setAAID(aaid);
	
			tagTable.put((short) 11787, true);
		} else {
			throw new AuthException(RegReq.unmaskText(""));
		}
		return tagLength + 4;
	}

	/**
	 * Single-use leaf under 15875 with a fixed 7-byte layout: a short at offset 0 for the version,
	 * a byte at 2 for the mode, a short at 3 for the signature algorithm and encoding, and a short
	 * at 5 for the public key algorithm and encoding.
	 */
	private int parseAuthenticatorData(RegAssertion tagData, byte[] assertion, int startIndex, short parentedTag)  throws AuthException {
		short tagLength = 0;

		if (tagTable.get((short) 11790)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}
		
		if (15875 == parentedTag) {
			tagLength = readTagLength(assertion, startIndex);
			startIndex += 4;

			// The fixed offsets below read up to startIndex + 6, so any other length is refused
			// rather than read partly.
			if (tagLength != 7) {
				throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
			}

			Short authenticatorVersion = TLVHelper.readShort(assertion, startIndex);
			tagData.setAuthenticatorVersion(authenticatorVersion);

			Byte authenticationMode = assertion[startIndex + 2];
			tagData.setAuthenticationMode(authenticationMode);

			Short sigAlgAndEnc = TLVHelper.readShort(assertion, startIndex + 3);
			tagData.setSignatureAlgAndEncoding(sigAlgAndEnc);

			Short publicKeyAlgAndEnc = TLVHelper.readShort(assertion, startIndex + 5);
			tagData.setPublicKeyAlgAndEncoding(publicKeyAlgAndEnc);

			tagTable.put((short) 11790, true);
		} else {
			throw new AuthException(RegReq.unmaskText(""));
		}

		return tagLength + 4;
	}

	/**
	 * Runs after the full walk. It requires eight tags to have been handled (15875, 11787, 11790,
	 * 11786, 11785, 11789, 11788 and 11782) and then applies the rules for the two attestation
	 * sections.
	 */
	private void validateRequiredTags() throws AuthException {

		if (!tagTable.get((short) 15875)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		if (!tagTable.get((short) 11787)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (!tagTable.get((short) 11790)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		if (!tagTable.get((short) 11786)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (!tagTable.get((short) 11785)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		if (!tagTable.get((short) 11789)) {
			throw new AuthException(RegReq.unmaskText(""));
		}

		if (!tagTable.get((short) 11788)) {
			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}

		if (!tagTable.get((short) 11782)) {
			throw new AuthException(RegReq.unmaskText(""));
		}
		
		// One of the two sections must be present. 15879 must carry at least one 11781 record, and
		// 15880 must carry none.
		if (!(tagTable.get((short) 15879))
				&& !(tagTable.get((short) 15880))) {

			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		} else if ((tagTable.get((short) 15879))
				&& (!(tagTable.get((short) 11781)))) {

			throw new AuthException(RegReq.unmaskText(""));
		} else if ((tagTable.get((short) 15880))
				&& (tagTable.get((short) 11781))) {

			throw new AuthException(PatternAccuracyDescriptor.unmaskText(""));
		}
	}

	
	/**
	 * Text 값을 복호화 한다
	 * 
	 * @param str
	 *            Text 값
	 * @return 복호화된 값
	 */
	public static String unmaskText(String str) {
		// Walks from the last character to the first, XORing characters alternately with 0x71 and
		// 0x4f, so the last character always gets 0x71. For example, a 3-character input uses 0x71
		// at index 2, 0x4f at index 1 and 0x71 at index 0.
		int len = str.length();
		char ch;
		char[] temp = new char[len];
		int i = len - 1;

		while (i >= 0) {
			ch = str.charAt(i);
			ch ^= 0x71;
			temp[i] = (char) ch;
			i--;
			// With an odd length, the final step is a 0x71 step at index 0, and the loop exits
			// here before reading index -1.
			if (i < 0) {
				break;
			}
			ch = str.charAt(i);
			ch ^= 0x4f;
			temp[i] = (char) ch;
			i--;
		}
		return new String(temp);
	}

}
