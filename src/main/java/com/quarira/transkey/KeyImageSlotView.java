package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Image slot of one typed key in the TransKeyDialog input row; owner is the front end. */
class KeyImageSlotView extends ImageView {
	final Object owner;

	KeyImageSlotView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
