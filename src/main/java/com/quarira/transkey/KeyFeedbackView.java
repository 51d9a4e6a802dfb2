package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Pressed-key image shown above the TransKeyDialog keypad; owner is the front end. */
class KeyFeedbackView extends ImageView {
	final Object owner;

	KeyFeedbackView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
