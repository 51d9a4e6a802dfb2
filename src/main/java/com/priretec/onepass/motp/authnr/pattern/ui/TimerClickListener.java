/*
 * Click listener that passes every tap to the dialog controller's setTimer, whichever view was
 * clicked.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.view.View;

class TimerClickListener implements View.OnClickListener
{
	final PatternDialog dialog;

	TimerClickListener(PatternDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		this.dialog.controller.setTimer();
	}
}
