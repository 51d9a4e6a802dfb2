/*
 * Two identical static String methods; neither changes its argument or touches any state.
 */
package com.quarira.transkey.util;

/** Hidden-string decoder (no network): returns its argument unchanged. */
public final class TransKeyHttpConnection {
	public static String decode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}
}
