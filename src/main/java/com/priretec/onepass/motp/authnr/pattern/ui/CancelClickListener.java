/*
 * Handles a tap on the dialog's cancel view. It ignores the tap while the controller is busy.
 * Otherwise it logs a mode-specific message, reports a CANCEL result and dismisses the dialog.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.view.View;

import com.priretec.onepass.motp.api.SmartOTPManager;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.PatternOtpGenerator;
import com.priretec.onepass.motp.error.SmartOTPError;

class CancelClickListener implements View.OnClickListener
{
	final PatternDialog dialog;

	CancelClickListener(PatternDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		if(this.dialog.controller.isBusy())
		{
			return;
		}

		// Modes 1 to 3 only choose which message is logged; any other mode logs nothing and still
		// cancels.
		if(this.dialog.mode == 1)
		{
			Logger2.info("PatternDialog", PatternOtpGenerator.unscramble(""), SmartOTPManager.decodeString(""));
		}
		else if(this.dialog.mode == 2)
		{
			Logger2.info("PatternDialog", PatternOtpGenerator.unscramble(""), SmartOTPManager.decodeString(""));
		}
		else if(this.dialog.mode == 3)
		{
			Logger2.info("PatternDialog", PatternOtpGenerator.unscramble(""), SmartOTPManager.decodeString(""));
		}
		// The result is reported before dismiss(), so any dismiss listener runs after the CANCEL
		// has already gone out.
		this.dialog.sendResult(SmartOTPError.CANCEL, PatternOtpGenerator.unscramble(""), null, null);

		this.dialog.dismiss();
	}
}
