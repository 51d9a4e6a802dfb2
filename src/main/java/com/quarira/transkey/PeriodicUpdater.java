/*
 * Subclasses implement update; handler is bound to the main looper, so work posted through it runs
 * on the UI thread.
 */
package com.quarira.transkey;

import android.os.Handler;
import android.os.Looper;

/** Something refreshed every 500 ms by a PollingTask while running is true. */
abstract class PeriodicUpdater {
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean running;

	abstract void update();
}
