/*
 * String result codes. Each constant's value is the four digits in its name, e.g. CODE_2105 is
 * "2105".
 */
package com.priretec.onepass.motp.authnr.pattern.ui.widget;

/**
 * 결과코드
 */
public class ResultCodes {

	/**
	 * These are Strings, so compare them with equals(); == only matches the same instance, not
	 * equal text.
	 */
	public static final String CODE_0000 = "0000";
	public static final String CODE_9999 = "9999";
	public static final String CODE_1100 = "1100";
	public static final String CODE_1101 = "1101";
	public static final String CODE_1102 = "1102";
	public static final String CODE_1103 = "1103";
	public static final String CODE_1104 = "1104";
	/**
	 * The 2xxx group runs without gaps from 2100 through 2108.
	 */
	public static final String CODE_2100 = "2100";
	public static final String CODE_2101 = "2101";
	public static final String CODE_2102 = "2102";
	public static final String CODE_2103 = "2103";
	public static final String CODE_2104 = "2104";
	public static final String CODE_2105 = "2105";
	public static final String CODE_2106 = "2106";
	public static final String CODE_2107 = "2107";
	public static final String CODE_2108 = "2108";
	public static final String CODE_3101 = "3101";
	public static final String CODE_3102 = "3102";
	public static final String CODE_3103 = "3103";
	public static final String CODE_9101 = "9101";
	public static final String CODE_9102 = "9102";

}
