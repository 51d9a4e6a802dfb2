package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image of one typed key in the TransKeyPopOver input row; owner is the front end. */
class KeyTextView extends ImageView {
	final Object owner;

	KeyTextView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
