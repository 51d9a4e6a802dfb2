package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarira.transkey.encrypt.TransKeyEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransKeyCipherTest {
	// 32 keys, so TransKeyEncrypt adds no padding blocks (their hex prefix is a hidden string)
	private static final String TYPED = "1234567890!@#$%^&*()-_=+[]{};:,.";

	@Test
	public void textEncryptedByTransKeyEncryptStopsAtTheEmptyKeyTables() {
		TransKeyCipher keyOwner = new TransKeyCipher();
		byte[] key = keyOwner.getSecureKey();
		String cipherHex = new TransKeyEncrypt().encrypt(TYPED.toCharArray(), key, 1);
		assertEquals(TYPED.length() * 32, cipherHex.length());

		// the same key opens a block: [symbol keypad type 9 + 1, index 0 + 1], index 0 since no key table holds the key
		TransKeyCipher reader = new TransKeyCipher("");
		reader.setSecureKey(key);
		byte[] block = new byte[16];
		for (int j = 0; j < 16; j++) {
			block[j] = (byte) Integer.parseInt(cipherHex.substring(2 * j, 2 * j + 2), 16);
		}
		byte[] plain = reader.decryptData(block, 16);
		assertEquals(10, plain[0]);
		assertEquals(1, plain[1]);
		// and the text can't be read back through the empty tables
		assertFalse(reader.getDecryptCipherData(cipherHex, new byte[TYPED.length()]));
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

	/** An RSA key block that can't be made (the key algorithm's name is hidden) is no block, not the error text. */
	@Test
	public void failedRsaKeyBlockIsNull() throws Exception {
		java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		String publicKey = android.util.Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(),
				android.util.Base64.DEFAULT);
		assertNull(TransKeyEncrypt.encryptSecureKeyByRSA(publicKey, "1234", new TransKeyCipher().getSecureKey()));
	}
}
