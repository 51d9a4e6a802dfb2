/*
 * TextView holding a final owner reference to the front end that built it.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** Masked text of the TransKeyView input row; owner is the front end. */
class PasswordTextView extends TextView {
	final Object owner;

	PasswordTextView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
