/*
 * Lazily created singleton that logs elapsed seconds through DebugLogger.info: start sets the
 * reference times, and log reports the gap since the last mark.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.SecureKeyHelper;
import com.quarira.transkey.pattern.zhanghai.StringCodec;

public class TimeLogger
{
	private static TimeLogger instance = null;

	private static String	logTag = "";
	private long		startTime;
	private long		now;
	private long		lastTime = 0;

	public void start( )
	{
		// Only the first call sets startTime; later calls only move lastTime.
		if( lastTime==0 )
		{
			DebugLogger.info(logTag, SecureKeyHelper.unmaskText(""));

			startTime = System.currentTimeMillis();
		}
		lastTime = System.currentTimeMillis();
	}

	public static TimeLogger getInstance()
	{
		if( instance==null )
		{
			instance = new TimeLogger();
		}

		return instance;
	}

	public void log( String msg )
	{
		now = System.currentTimeMillis();

		// Dividing the millisecond gap by 1000.0 gives seconds, so a 1500 ms gap prints 1.5.
		DebugLogger.info( logTag, new StringBuilder().append(StringCodec.unmaskText((Object)"")).append((now - lastTime) / 1000.0).append(SecureKeyHelper.unmaskText("")).append(msg).toString() );

		// If start was never called, lastTime stays 0, so each line measures from the epoch.
		if(lastTime!=0)
			lastTime = now;

		// When msg equals this StringCodec text, the total seconds since startTime are logged as
		// well.
		if( msg.equals(StringCodec.unmaskText((Object)"")) )
		{
			DebugLogger.info(logTag, new StringBuilder().append(SecureKeyHelper.unmaskText("")).append((now - startTime) / 1000.0).append(StringCodec.unmaskText((Object)"")).toString());
		}
	}

	private TimeLogger()
	{
	}
}
