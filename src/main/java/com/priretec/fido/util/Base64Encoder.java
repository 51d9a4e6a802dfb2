/*
 * Encodes a whole range at once with android.util.Base64 into buffer and sets count. It also
 * exposes the padding, wrapping and line-ending choices that its flags imply.
 */
package com.priretec.fido.util;

import android.util.Base64;

// Base64 encoder for Base64Codec; the flags are those of android.util.Base64.
class Base64Encoder extends BaseCoder {

	public final boolean doPadding;
	public final boolean breakLines;
	public final boolean crLf;
	private final int flags;

	public Base64Encoder(int flags, byte[] output) {
		this.flags = flags;
		this.buffer = output;
		// Example: NO_WRAP alone gives doPadding true, breakLines false and crLf false.
		this.doPadding = (flags & Base64.NO_PADDING) == 0;
		this.breakLines = (flags & Base64.NO_WRAP) == 0;
		this.crLf = (flags & Base64.CRLF) != 0;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		byte[] out = Base64.encode(input, offset, len, flags);
		// buffer only grows, so only its first count bytes belong to this call.
		if (buffer == null || buffer.length < out.length) {
			buffer = new byte[out.length];
		}
		System.arraycopy(out, 0, buffer, 0, out.length);
		count = out.length;
		return true;
	}

	@Override
	public int estimateOutputSize(int input) {
		// Example: 30 input bytes give an estimate of 58.
		return input * 8 / 5 + 10;
	}
}
