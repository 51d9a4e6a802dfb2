/*
 * Decodes a whole range at once with android.util.Base64, putting the bytes in buffer and their
 * number in count.
 */
package com.priretec.fido.util;

import android.util.Base64;

// Base64 decoder for Base64Codec; the flags are those of android.util.Base64.
class Base64Decoder extends BaseCoder {

	private final int flags;

	public Base64Decoder(int flags, byte[] output) {
		this.flags = flags;
		this.buffer = output;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		byte[] out;
		try {
			out = Base64.decode(input, offset, len, flags);
		} catch (IllegalArgumentException e) {
			// Malformed input returns false and leaves buffer and count as they were.
			return false;
		}
		// buffer only grows; when it is reused, bytes past count may be left over from an earlier
		// call.
		if (buffer == null || buffer.length < out.length) {
			buffer = new byte[out.length];
		}
		System.arraycopy(out, 0, buffer, 0, out.length);
		count = out.length;
		return true;
	}

	@Override
	public int estimateOutputSize(int input) {
		// Example: 100 input bytes give an estimate of 85.
		return input * 3 / 4 + 10;
	}
}
