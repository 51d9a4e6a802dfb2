/*
 * A thin AlertDialog.Builder subclass that adds nothing beyond its context constructor.
 */
package com.quarira.transkey.ui;

import android.app.AlertDialog;
import android.content.Context;

/** Alert shown by the keypads (length and licence messages). */
public class TransKeyAlertDialog extends AlertDialog.Builder {
	public TransKeyAlertDialog(Context context) {
		super(context);
	}
}
