package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image of one typed key in the input row of TransKeyView / TransKeyDialog; owner is the front end. */
class KeyImageView extends ImageView {
	final Object owner;

	KeyImageView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
