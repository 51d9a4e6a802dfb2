/*
 * Builds log lines that name the calling file and method; the d, e, i, v and w methods have empty
 * bodies and log nothing.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.pattern.zhanghai.Cell;
import com.quarira.transkey.pbkdf.KeyDerivation;

public class Dlog
{
	static final String TAG = "DebugLog";

	public static String buildLogMsg( String message )
	{
		// Frame 4 of the current stack is taken as the calling site, so the name it gives depends
		// on how many calls lie between that site and this method.
		StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

		StringBuilder sb = new StringBuilder();

		sb.append(Cell.unmaskText(""));
		sb.append(ste.getFileName().replace(KeyDerivation.unmaskText(""), ""));
		sb.append(Cell.unmaskText(""));
		sb.append(ste.getMethodName());
		sb.append(KeyDerivation.unmaskText(""));
		sb.append(message);

		return sb.toString();
	}

	public static void d()
	{
	}

	public static void d( String message )
	{
	}

	public static void e()
	{
	}

	public static void e( String message )
	{
	}

	public static void i()
	{
	}

	public static void i( String message )
	{
	}

	public static void v()
	{
	}

	public static void v( String message )
	{
	}

	public static void w()
	{
	}

	public static void w( String message )
	{
	}
}
