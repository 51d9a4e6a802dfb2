/*
 * One static helper casting its Object argument to String; non-strings throw.
 */
package com.quarira.transkey.pattern.zhanghai;

/** Hidden-string decoder: returns its argument unchanged. */
public final class TextDecoder {
	public static String decode(Object s) {
		return (String) s;
	}
}
