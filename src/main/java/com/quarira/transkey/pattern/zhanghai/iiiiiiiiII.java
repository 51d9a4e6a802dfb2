/*
 * One static method that hands back its String argument, null included.
 */
package com.quarira.transkey.pattern.zhanghai;

/** Hidden-string decoder: returns its argument unchanged. */
public final class iiiiiiiiII {
	public static String iiIIiIIIii(String s) {
		return s;
	}
}
