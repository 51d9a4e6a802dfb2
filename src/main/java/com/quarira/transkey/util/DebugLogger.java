/*
 * Wraps android.util.Log at the warn, info, error, debug and verbose levels, and writes only while
 * Global.debug is set. Each message is framed by text from the unmaskText helpers of Cell and
 * StringCodec, then passed through String.format. A null result is replaced with an empty string
 * before it is logged.
 */
package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.pattern.zhanghai.StringCodec;
import com.quarira.transkey.pattern.zhanghai.Cell;

public class DebugLogger
{
	private static final DebugLogger instance = new DebugLogger();

	public static void warn(String logTag, String message)
	{
		if (Global.debug)
			Log.w(logTag, nullToEmpty(String.format(Cell.unmaskText("") + message + StringCodec.unmaskText((Object)"")))); 
	}

	public static void info(String logTag, String message) 
	{
		if (Global.debug)
			Log.i(logTag, nullToEmpty(String.format(Cell.unmaskText("") + message + StringCodec.unmaskText((Object)""))));
	}

	public static void error(String logTag, String message) 
	{
		if (Global.debug)
			Log.e(logTag, nullToEmpty(String.format(Cell.unmaskText("") + message + StringCodec.unmaskText((Object)"")))); 
	}

	public static void debug(String logTag, String message) 
	{
		// Unlike the other levels, the StringCodec text comes first here and the Cell text last.
		if (Global.debug)
			Log.d(logTag, nullToEmpty(String.format(StringCodec.unmaskText((Object)"") + message + Cell.unmaskText("")))); 
	}

	public static void debugWithStack(String logTag, String message, Throwable throwable) 
	{
		// The stack trace from Log.getStackTraceString follows the message and a Cell text, and a
		// StringCodec text closes the line.
		if (Global.debug)
			Log.d(logTag, nullToEmpty(String.format(StringCodec.unmaskText((Object)"") + message + Cell.unmaskText("") + Log.getStackTraceString(throwable) + StringCodec.unmaskText((Object)"")))); 
	}

	public static void verbose(String logTag, String message) 
	{
		if (Global.debug)
			Log.v(logTag, nullToEmpty(String.format(Cell.unmaskText("") + message + StringCodec.unmaskText((Object)"")))); 
	}

	private static String nullToEmpty(String str) 
	{
		return (str == null) ? "" : str;
	}
}
