/*
 * Two static helpers that cast an Object back to String; null passes through, and a non-String
 * throws ClassCastException.
 */
package com.quarira.transkey.pattern.zhanghai;

/** Hidden-string decoder: returns its argument unchanged. */
public final class StringCodec {
	public static String decode(Object s) {
		return (String) s;
	}

	public static String unmaskText(Object s) {
		return (String) s;
	}
}
