/*
 * A static byte-wise XOR helper; out may be a or b itself, since each index is read before it is
 * written.
 */
package com.quarira.transkey.sha;

public final class SSCrypto_SeedCBC {
	/** out[i] = a[i] ^ b[i] for the first len bytes. */
	public static void SEEDXor(byte[] out, byte[] a, byte[] b, int len) {
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
	}
}
