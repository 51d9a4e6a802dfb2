package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** Character of one typed key in the TransKeyView input row; owner is the front end. */
class CharTextView extends TextView {
	final Object owner;

	CharTextView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
