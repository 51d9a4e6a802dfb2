package com.quarira.transkey;

/** Masks the last typed key of TransKeyPopOver after its show time. */
class HideRunnable implements Runnable {
	final TransKeyPopOver popOver;

	HideRunnable(TransKeyPopOver popOver) {
		this.popOver = popOver;
	}

	@Override
	public void run() {
		popOver.refreshDots();
	}
}
