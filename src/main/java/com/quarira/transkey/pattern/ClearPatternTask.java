package com.quarira.transkey.pattern;

/**
 * Clears the pattern unless a pattern is currently being drawn.
 */
class ClearPatternTask implements Runnable {

	final TransKeyPatternManager manager;

	ClearPatternTask(TransKeyPatternManager patternManager) {
		this.manager = patternManager;
	}

	@Override
	public void run() {
		if (!manager.patternInProgress) {
			manager.patternView.clearPattern();
		}
	}
}
