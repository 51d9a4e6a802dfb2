package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Dot image of one typed key in the TransKeyPopOver input row; owner is the front end. */
class DotImageView extends ImageView {
	final Object owner;

	DotImageView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
