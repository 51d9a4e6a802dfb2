/*
 * Reports a popover's dismissal with a null result, unless the popover's dismissing flag shows it
 * is already closing itself.
 */
package com.quarira.transkey;

import android.widget.PopupWindow;

class PopOverDismissListener implements PopupWindow.OnDismissListener {

	final TransKeyPopOver popOver;
	@Override
	public void onDismiss() {
		if (!popOver.dismissing) {
			popOver.finishWithResult(null);
		}	
	}

	PopOverDismissListener(TransKeyPopOver tkPopOver)
	{
		popOver = tkPopOver;
	}
}
