/*
 * Enumerates one pattern mode, pairing the numeric code 1 with the label "PATTERN".
 */
package com.quarira.transkey.util;

public enum PatternMode
{
	PATTERN(1, "PATTERN");

	final int code;
	private final String label;

	PatternMode(int cd, String lb)
	{
		this.code=cd;
		this.label=lb;
	}

	public int getCode()
	{
		return code;
	}

	public String getLabel()
	{
		return label;
	}
}
