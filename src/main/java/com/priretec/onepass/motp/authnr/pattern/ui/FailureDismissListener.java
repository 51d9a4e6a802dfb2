package com.priretec.onepass.motp.authnr.pattern.ui;

import android.content.DialogInterface;

class FailureDismissListener implements DialogInterface.OnDismissListener
{
	final PatternDialog dialog;

	FailureDismissListener(PatternDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		this.dialog.sendResult(979, this.dialog.messages.getMessage(), null, null);
	}
}
