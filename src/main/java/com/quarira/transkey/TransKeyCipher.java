/*
 * Holds a random or supplied 16-byte key and runs SEED in CBC mode over whole blocks. Encryption
 * turns typed keys into cipher blocks. getDecryptCipherData parses hex back into blocks, decrypts
 * each one and maps its first two bytes through a key table to a character. Key tables store
 * characters XORed with WORD_MASK, and DEC_WORD undoes that.
 */
package com.quarira.transkey;

import com.quarira.transkey.pbkdf.PBKDF;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * Per-key block cipher of the keypad: each typed key is one 16-byte block
 * [keypadType + 1, keyIndex + 1, 14 random bytes], encrypted with SEED-CBC (zero IV, no padding)
 * under a 16-byte secure key.
 */
public class TransKeyCipher {
	private static final int BLOCK = 16;
	private static final int WORD_MASK = 0x5A3C;

	private final String algorithm;
	private byte[] secureKey;

	public TransKeyCipher() {
		this(null);
	}

	public TransKeyCipher(String algorithm) {
		this.algorithm = algorithm;
		// Every instance starts with a fresh random key, so encryption never runs without one.
		generateSecureKey();
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void generateSecureKey() {
		secureKey = new byte[BLOCK];
		new SecureRandom().nextBytes(secureKey);
	}

	public byte[] getSecureKey() {
		return secureKey;
	}

	public void setSecureKey(byte[] key) {
		if (key != null) {
			// A null key keeps the current one; the copy keeps later changes to the caller's array
			// out of the key.
			secureKey = key.clone();
		}
	}

	/** Uses key as it is, or, with a salt and an iteration count, the PBKDF2-HMAC-SHA256 key derived from it. */
	public void setSecureKeyWithPBKDF(byte[] key, byte[] salt, byte[] unused, int iterations) {
		if (key == null) {
			generateSecureKey();
		} else if (salt == null || salt.length == 0 || iterations <= 0) {
			setSecureKey(key);
		} else {
			try {
				// The derived key is BLOCK (16) bytes, the key size SEED needs.
				secureKey = PBKDF.pbkdf2("HmacSHA256", key, salt, iterations, BLOCK);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private byte[] crypt(boolean encrypt, byte[] data, int length) {
		BlockCipher c = new CBCBlockCipher(new SEEDEngine());
		c.init(encrypt, new ParametersWithIV(new KeyParameter(secureKey), new byte[BLOCK]));
		// Trailing bytes short of a full block are dropped: length 20 yields 16 output bytes, and
		// length 10 yields an empty array.
		int n = length - length % BLOCK;
		byte[] out = new byte[n];
		for (int off = 0; off < n; off += BLOCK) {
			c.processBlock(data, off, out, off);
		}
		return out;
	}

	public byte[] encryptData(byte[] data, int length) {
		return crypt(true, data, length);
	}

	public byte[] decryptData(byte[] data, int length) {
		return crypt(false, data, length);
	}

	/** Hex of the current time (ms) encrypted as one block. */
	public String getEncHexTimestamp() {
		byte[] block = new byte[BLOCK];
		long now = System.currentTimeMillis();
		for (int i = 0; i < 8; i++) {
			// The time goes big-endian into bytes 0..7, and bytes 8..15 stay zero, so the hex
			// result is 32 characters.
			block[7 - i] = (byte) (now >>> (8 * i));
		}
		return asHexString(encryptData(block, BLOCK));
	}

	/**
	 * Decrypts hex cipher data block by block and writes the typed characters to out,
	 * mapping [type + 1, index + 1] back through the TransKeyActivity key tables.
	 */
	public boolean getDecryptCipherData(String cipherHex, byte[] out) {
		// Each output character needs one 16-byte block, which is 32 hex digits, so three
		// characters need at least 96.
		if (cipherHex == null || out == null || cipherHex.length() < out.length * 2 * BLOCK) {
			return false;
		}
		byte[] block = new byte[BLOCK];
		for (int i = 0; i < out.length; i++) {
			for (int j = 0; j < BLOCK; j++) {
				int p = (i * BLOCK + j) * 2;
				block[j] = (byte) Integer.parseInt(cipherHex.substring(p, p + 2), 16);
			}
			byte[] plain = decryptData(block, BLOCK);
			// A block that maps to no character aborts with false, and any earlier bytes of out
			// are already written.
			int ch = charOf(plain[0] - 1, plain[1] - 1);
			if (ch < 0) {
				return false;
			}
			// Only the low 8 bits of the character are stored.
			out[i] = (byte) ch;
		}
		return true;
	}

	private static int charOf(int keypadType, int index) {
		// Type 5, index 36 is the space key, answered without a table lookup.
		if (keypadType == 5 && index == 36) {
			return ' ';
		}
		int[] table = TransKeyActivity.table(keypadType);
		if (table == null || index < 0 || index >= table.length) {
			return -1;
		}
		return DEC_WORD(table[index]);
	}

	public static String asHexString(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking after the shift undoes sign extension: byte 0xAB gives the lowercase digits
			// a and b.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/** Key tables hold characters in this encoded form. */
	public static int ENC_WORD(char c) {
		// XOR with the same mask twice restores the value, so DEC_WORD(ENC_WORD(c)) == c for every
		// char.
		return c ^ WORD_MASK;
	}

	public static int DEC_WORD(int word) {
		return (word ^ WORD_MASK) & 0xFFFF;
	}
}
