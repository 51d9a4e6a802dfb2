/*
 * One static method builds a fresh Spongy Castle HMAC-SHA256 on every call, so calls share no
 * state.
 */
package com.quarira.transkey.sha;

import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

/** Keyed digest (HMAC-SHA256) of a text under the first keyLength bytes of a key. */
public final class DigestHelper {
	public static byte[] digest(String text, byte[] key, int keyLength) {
		HMac sha256 = new HMac(new SHA256Digest());
		// Only min(keyLength, key.length) bytes form the key. For example, a 64-byte key with
		// keyLength 32 uses its first 32 bytes, and a larger keyLength is clipped to the array.
		sha256.init(new KeyParameter(key, 0, Math.min(keyLength, key.length)));
		// The text is hashed as UTF-8 bytes.
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		sha256.update(data, 0, data.length);
		// getMacSize is 32 for SHA-256, so the result is always 32 bytes.
		byte[] out = new byte[sha256.getMacSize()];
		sha256.doFinal(out, 0);
		return out;
	}
}
