/*
 * Handles the confirm tap. While the controller is busy it logs and ignores the tap. Otherwise it
 * logs whether the dialog is in mode 1 or another mode and dismisses the dialog.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.view.View;

import com.priretec.onepass.motp.api.SmartOTPSiteInfoManager;
import com.priretec.onepass.motp.common.Logger2;

class ConfirmClickListener implements View.OnClickListener
{
	final PatternDialog dialog;

	ConfirmClickListener(PatternDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		if(this.dialog.controller.isBusy())
		{
			Logger2.info("", SmartOTPSiteInfoManager.decodeString(""), SmartOTPSiteInfoManager.decodeString(""));
			return;
		}
		Logger2.debug("", SmartOTPSiteInfoManager.decodeString(""), SmartOTPSiteInfoManager.decodeString(""));
		if(dialog.mode == 1)
		{
			Logger2.info("", SmartOTPSiteInfoManager.decodeString(""), SmartOTPSiteInfoManager.decodeString(""));
		}
		else
		{
			Logger2.info("", SmartOTPSiteInfoManager.decodeString(""), SmartOTPSiteInfoManager.decodeString(""));
		}

		// No result is sent here; dismissing only triggers the dialog's dismiss listener, if one
		// is set.
		this.dialog.dismiss();
	}
}
