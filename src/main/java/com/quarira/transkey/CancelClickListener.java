package com.quarira.transkey;

import android.view.View;

/** Cancel button of TransKeyDialog. */
class CancelClickListener implements View.OnClickListener {
	final TransKeyDialog dialog;

	CancelClickListener(TransKeyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.finishTransKey(false);
	}
}
