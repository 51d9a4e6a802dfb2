/*
 * TextView that carries a fixed owner reference, set once at construction and never changed.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** Mask slot of one typed key in TransKeyDialog; owner is the front end. */
class PasswordSlotView extends TextView {
	final Object owner;

	PasswordSlotView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
