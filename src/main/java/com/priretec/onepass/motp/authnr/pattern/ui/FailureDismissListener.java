/*
 * When the dialog is dismissed, reports ERROR_LOGIN_FAIL through the dialog's sendResult. The
 * result message is the dialog's current message text, with no secure data or extra bundle.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.content.DialogInterface;

import com.priretec.onepass.motp.error.SmartOTPError;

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
		this.dialog.sendResult(SmartOTPError.ERROR_LOGIN_FAIL, this.dialog.messages.getMessage(), null, null);
	}
}
