package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** Dot of one typed key in the TransKeyPopOver input row; owner is the front end. */
class DotTextView extends TextView {
	final Object owner;

	DotTextView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
