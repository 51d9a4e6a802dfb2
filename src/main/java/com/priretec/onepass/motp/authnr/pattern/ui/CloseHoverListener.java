/*
 * On every hover event over the dialog's close button, sets the button's content description to
 * the localized close string so accessibility services can read it. Returning false leaves the
 * event unconsumed.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.view.MotionEvent;
import android.view.View;

import com.priretec.onepass.motp.sdk.R;

class CloseHoverListener implements View.OnHoverListener
{
	final PatternDialog dialog;

	CloseHoverListener(PatternDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public boolean onHover(View view, MotionEvent event)
	{
		dialog.closeButton.setContentDescription(dialog.context.getResources().getString(R.string.pat_close));
		dialog.controller.isBusy();
		return false;
	}
}
