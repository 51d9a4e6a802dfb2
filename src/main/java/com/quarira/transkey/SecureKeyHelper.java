/*
 * Static helpers: two identity string passes, plus hex encoding delegated to TransKeyCipher.
 */
package com.quarira.transkey;

public final class SecureKeyHelper {
	/** Hidden-string decoder: returns its argument unchanged. */
	public static String decode(Object s) {
		// A non-String argument throws ClassCastException.
		return (String) s;
	}

	/** Hidden-string decoder: returns its argument unchanged. */
	public static String unmaskText(String s) {
		return s;
	}

	public static String asHexString(byte[] data) {
		return TransKeyCipher.asHexString(data);
	}
}
