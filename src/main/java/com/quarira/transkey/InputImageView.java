package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image of one typed key in the TransKeyView input row; owner is the keypad front end. */
class InputImageView extends ImageView {
	final Object owner;

	InputImageView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
