/*
 * Wraps spongycastle SEED for the CMVP wrapper. InitModule must succeed before crypt does
 * anything. encryptData and decryptData then run ECB or zero-IV CBC over whole blocks, and
 * getRandom and GenerateSeedKey draw from one SecureRandom.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;

/**
 * Crypto module of CMVP_Wrapper: SEED block cipher (mode 1 = ECB, 2 = CBC with a zero IV, no padding),
 * random bytes and SEED keys, on spongycastle.
 */
public class TransKeyCMVP {
	private final SecureRandom random = new SecureRandom();
	private boolean initialised;

	/** The module's init parameter: the package of the calling app. */
	public String getInitParameter(Context context) {
		return context.getPackageName();
	}

	/** 1 when the module is ready. */
	public int InitModule(String parameter) {
		// A null or empty parameter leaves the module off, and every later crypt call returns
		// null.
		initialised = parameter != null && parameter.length() > 0;
		return initialised ? 1 : 0;
	}

	public byte[] encryptData(byte[] in, int len, int mode, byte[] key, int blockSize) {
		return crypt(true, in, len, mode, key, blockSize);
	}

	public byte[] decryptData(byte[] in, int len, int mode, byte[] key, int blockSize) {
		return crypt(false, in, len, mode, key, blockSize);
	}

	private byte[] crypt(boolean encrypt, byte[] in, int len, int mode, byte[] key, int blockSize) {
		// len 20 with blockSize 16 returns null; a blockSize of 0 throws ArithmeticException.
		if (!initialised || len % blockSize != 0) {
			return null;
		}
		SEEDEngine engine = new SEEDEngine();
		BufferedBlockCipher c;
		// Every mode other than 2, not only 1, selects ECB.
		if (mode == 2) {
			c = new BufferedBlockCipher(new CBCBlockCipher(engine));
			// The IV is blockSize zero bytes; CBC rejects it unless blockSize equals SEED's
			// 16-byte block.
			c.init(encrypt, new ParametersWithIV(new KeyParameter(key), new byte[blockSize]));
		} else {
			c = new BufferedBlockCipher(engine);
			c.init(encrypt, new KeyParameter(key));
		}
		byte[] out = new byte[len];
		int n = c.processBytes(in, 0, len, out, 0);
		try {
			// With aligned input and no padding, doFinal writes nothing more; a cipher error turns
			// into a null result.
			c.doFinal(out, n);
		} catch (InvalidCipherTextException e) {
			return null;
		}
		return out;
	}

	public byte[] getRandom(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	public byte[] GenerateSeedKey() {
		return getRandom(16);
	}
}
