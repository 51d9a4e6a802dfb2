/*
 * Declares one callback that takes no arguments and returns nothing, for implementers to supply.
 */
package com.priretec.lockmodule.core;

public interface PatternFinishCallback {
	public abstract void patternFinish();
}
