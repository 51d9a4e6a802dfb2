/*
 * ImageView that keeps a reference to its creating front end, read back through the final owner
 * field.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Mask image of one typed key in the TransKeyView input row; owner is the keypad front end. */
class PasswordImageView extends ImageView {
	final Object owner;

	PasswordImageView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
