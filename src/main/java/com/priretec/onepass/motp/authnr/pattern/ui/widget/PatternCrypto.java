/*
 * Static helpers for converting, hashing and wiping password data. Chars are narrowed to bytes,
 * bytes are digested, and the temporary buffers are overwritten afterwards. hashBytes wipes the
 * array it is given when the digest succeeds, so callers must not reuse that array. Failures come
 * back as null, not as exceptions.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.widget;

import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;
import com.priretec.onepass.motp.authnr.passcode.ui.api.PasscodeDesign;
import com.priretec.onepass.motp.common.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class PatternCrypto {

	/** char -> byte */
	public static byte[] toBytes(char[] password) {
		final byte[] bytes = new byte[password.length];
		for (int i = 0; i < password.length; i++)
			bytes[i] = (byte) password[i];

		return bytes;
	}

	/** 문자열 -> byte */
	public static byte[] stringToBytes(String text) {
		try {
			// Any exception, including an unknown charset or a null text, returns null instead of
			// throwing.
			return text.getBytes(PasscodeDesign.transform(""));
		} catch (Exception ignored) {
			return null;
		}
	}

	/** byte -> char */
	public static char[] bytesToChars(byte[] bytes) {
		final char[] chars = new char[bytes.length / 2];
		for (int i = 0; i < chars.length; i++) {
			// Combines each pair of bytes big-endian into one char: {0x00, 0x41} gives 'A'. An odd
			// final byte is dropped because the length is bytes.length / 2.
			chars[i] = (char) (((bytes[i * 2] & 0xff) << 8) + (bytes[i * 2 + 1] & 0xff));
		}

		return chars;
	}

	/** byte 배열 비우기 */
	public static void wipeBytes(byte[] bytes) {
		if (bytes != null) {
			Arrays.fill(bytes, (byte) 0x00);
		}
	}

	/** char 배열 비우기 */
	public static void wipeChars(char[] chars) {
		if (chars != null) {
			// Overwrites the chars with 'C' rather than zero. Callers compare against that value,
			// not '\0'.
			Arrays.fill(chars, 'C');
		}
	}

	/** char 배열 해쉬화 */
	public static byte[] hashChars(char[] chars) {
		final byte[] bytes = toBytes(chars);

		// hashBytes already wipes this temporary copy; the wipe after it repeats that.
		final byte[] hash = hashBytes(bytes);

		wipeBytes(bytes);
		return hash;
	}

	/**
	 * byte 배열 해쉬화<br>
	 * 들어온 데이터는 wipe 함수 수행
	 */
	public static byte[] hashBytes(byte[] dataToHash) {
		// Null or empty input returns null before any digest is made, so callers must handle null.
		if (dataToHash == null || dataToHash.length <= 0)
			return null;

		try {
			MessageDigest md = MessageDigest.getInstance(FingerprintDesign.transform(""));
			md.update(dataToHash);
			byte[] digest = md.digest();

			// The input array is zeroed only after a successful digest. The
			// NoSuchAlgorithmException path returns before reaching this line.
			wipeBytes(dataToHash);
			return digest;

		} catch (NoSuchAlgorithmException e) {
			Logger2.L(PasscodeDesign.transform(""), FingerprintDesign.transform(""), PasscodeDesign.transform("") + e.getMessage());
			return null;
		}
	}

	/** 문자열 언마스킹 */
	public static String unmaskString(String data) {
		char[] answer = new char[data.length()];

		// Walks from the last char toward the first, XORing chars alternately with 'n' and 6. The
		// last char always gets 'n'. For length 3, index 2 gets 'n', index 1 gets 6, and index 0
		// gets 'n'.
		for (int i = data.length() - 1; i >= 0; --i) {
			char c = data.charAt(i);
			answer[i--] = (char) (c ^ 'n');

			// Stops an odd-length input after its first char, so the loop never reads index -1.
			if (i < 0)
				break;

			answer[i] = (char) (data.charAt(i) ^ 6);
		}

		return new String(answer);
	}

	/** Hidden-string decoder alias: returns its argument unchanged. */
	public static String decodeString(String s) {
		return s;
	}
}
