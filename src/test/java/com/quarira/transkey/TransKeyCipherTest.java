package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarira.transkey.encrypt.TransKeyEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TransKeyCipherTest {
	// 32 keys, so TransKeyEncrypt adds no padding blocks (their hex prefix is a hidden string)
	private static final String TYPED = "1234567890!@#$%^&*()-_=+[]{};:,.";

	@Test
	public void textEncryptedByTransKeyEncryptIsReadBackWithTheSecureKey() {
		TransKeyCipher keyOwner = new TransKeyCipher();
		byte[] key = keyOwner.getSecureKey();
		String cipherHex = new TransKeyEncrypt().encrypt(TYPED.toCharArray(), key, 1);
		assertEquals(TYPED.length() * 32, cipherHex.length());

		TransKeyCipher reader = new TransKeyCipher("");
		reader.setSecureKey(key);
		byte[] out = new byte[TYPED.length()];
		assertTrue(reader.getDecryptCipherData(cipherHex, out));
		assertArrayEquals(TYPED.getBytes(StandardCharsets.US_ASCII), out);

		// another key reads no such text; a too short cipher text is refused
		TransKeyCipher stranger = new TransKeyCipher("");
		byte[] other = new byte[TYPED.length()];
		assertFalse(stranger.getDecryptCipherData(cipherHex, other)
				&& new String(other, StandardCharsets.US_ASCII).equals(TYPED));
		assertFalse(reader.getDecryptCipherData(cipherHex.substring(2), new byte[TYPED.length()]));
	}

	@Test
	public void spaceBlockOfTheKeypadsDecodesToSpace() {
		TransKeyCipher cipher = new TransKeyCipher();
		byte[] block = new byte[16];
		block[0] = 6;
		block[1] = 37;
		String hex = TransKeyCipher.asHexString(cipher.encryptData(block, 16));
		byte[] out = new byte[1];
		assertTrue(cipher.getDecryptCipherData(hex, out));
		assertEquals(' ', out[0]);
	}
}
