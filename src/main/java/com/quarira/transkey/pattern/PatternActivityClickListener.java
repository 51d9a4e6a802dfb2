/*
 * Forwards every click on the view it is registered on to the owning pattern activity's cancel
 * handler.
 */
package com.quarira.transkey.pattern;

import android.view.View;

class PatternActivityClickListener implements View.OnClickListener {
	final TransKeyPatternActivity activity;

	PatternActivityClickListener(TransKeyPatternActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onCancel();
	}
}
