package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.quarira.transkey.asymmetric.RsaSecureKeyEncrypt;
import com.quarira.transkey.encrypt.TransKeyEncrypt;
import com.quarira.transkey.pattern.TransKeyPatternActivity;
import com.quarira.transkey.pattern.TransKeyPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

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

	/** A pattern shorter than the maximum length, without random padding, is padded with encrypted empty blocks. */
	@Test
	public void patternWithoutRandomPaddingIsPaddedWithEmptyBlocks() {
		// a key under which the empty block has no byte below 0x10 (Utils.byteArrayToHex's "0" prefix is hidden)
		byte[] key = new byte[16];
		java.util.Arrays.fill(key, (byte) 1);
		Intent intent = new Intent().putExtra("mTK_cryptAlgorithm", "").putExtra("mTK_secureKey", key);
		TransKeyPatternActivity activity = Robolectric.buildActivity(TransKeyPatternActivity.class, intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		TransKeyViewData viewData = ((TransKeyPatternView) root.getChildAt(1)).getTransKeyViewData();
		viewData.cipherData = new byte[16];
		viewData.dataLength = 1;
		viewData.maxDataLength = 3;

		activity.onPatternDetected(Collections.emptyList());
		String padded = Shadows.shadowOf(activity).getResultIntent().getStringExtra("mTK_cipherDataExPadding");
		TransKeyCipher cipher = new TransKeyCipher();
		cipher.setSecureKey(key);
		String emptyBlock = TransKeyCipher.asHexString(cipher.encryptData(new byte[16], 16));
		assertTrue(padded.endsWith(TransKeyCipher.asHexString(new byte[16]) + emptyBlock + emptyBlock));
	}

	/** An RSA key block that can't be made (the key algorithm's name is hidden) is no block, not the error text. */
	@Test
	public void failedRsaKeyBlockIsNull() throws Exception {
		java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		String publicKey = android.util.Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(),
				android.util.Base64.DEFAULT);
		assertNull(RsaSecureKeyEncrypt.buildSecureKeyBlock(publicKey, "1234", new TransKeyCipher().getSecureKey()));
	}
}
