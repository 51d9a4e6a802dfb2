package com.quarira.transkey;

/** Masks the last typed key of TransKeyDialog after its show time. */
class HideTimerRunnable implements Runnable {
	final TransKeyDialog dialog;

	HideTimerRunnable(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.updateDigitViews();
	}
}
