/*
 * Plain ImageView subclass with only a context constructor; it adds no behavior of its own.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Key view that a RepeatClickTask keeps clicking while it stays pressed. */
class RepeatClickView extends ImageView {
	RepeatClickView(Context context) {
		super(context);
	}
}
