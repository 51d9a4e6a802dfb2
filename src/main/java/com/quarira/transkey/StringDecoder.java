/*
 * Identity pass for strings; KeypadView routes a resource lookup argument through it.
 */
package com.quarira.transkey;

/** Hidden-string decoder: returns its argument unchanged. */
public final class StringDecoder {
	public static String decode(String s) {
		return s;
	}
}
