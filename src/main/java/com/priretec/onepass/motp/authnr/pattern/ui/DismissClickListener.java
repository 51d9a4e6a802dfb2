/*
 * Dialog button listener that dismisses the held pattern dialog whichever button was pressed,
 * sending no result itself.
 */
package com.priretec.onepass.motp.authnr.pattern.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final PatternDialog dialog;

	DismissClickListener(PatternDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.dialog.dismiss();
	}
}
