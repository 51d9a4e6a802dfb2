package com.quarira.transkey;

import android.app.ActivityManager;
import android.content.Context;

import com.quarira.transkey.util.DebugLogger;

/** Debug switch of the keypad package. */
public final class Global {
	public static boolean debug = false;

	/** Logs the heap and the device memory state. */
	public static void memoryStatusPrint(Context context) {
		Runtime rt = Runtime.getRuntime();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			am.getMemoryInfo(info);
		}
		DebugLogger.debug("Global", "heap used " + (rt.totalMemory() - rt.freeMemory()) + " max " + rt.maxMemory()
				+ " avail " + info.availMem + " low " + info.lowMemory);
	}
}
