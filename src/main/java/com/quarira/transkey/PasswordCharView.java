/*
 * TextView that remembers the object that created it, so handlers can reach that front end from
 * the view.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** Mask character of one typed key in TransKeyDialog; owner is the front end. */
class PasswordCharView extends TextView {
	final Object owner;

	PasswordCharView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
