/*
 * Static factory for KeypadView instances and a short-toast helper, plus an instance method that
 * measures a row to size square buttons.
 */
package com.quarira.transkey;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/** Makes the keypad views of TransKeyView, and shows the short messages of the pattern screen. */
public final class ToastUtils {
	/** The cache of keypads for types 5..9, one slot each; built on demand by create. */
	public static KeypadView[] createKeypads(int keypadStyle) {
		// Every slot starts null, whatever keypadStyle is passed.
		return new KeypadView[5];
	}

	/** A keypad of the type the view data last requested (keypadStyle selects no other class here). */
	public static KeypadView create(int keypadStyle, Context context, TransKeyViewData data, boolean keepLayout,
			StringBuffer injectedKeyPos) {
		// Copying the requested type first makes the new keypad build with that type.
		data.keypadType = data.requestedKeypadType;
		return new KeypadView(context, data, keepLayout, injectedKeyPos);
	}

	/** Side of a square button that fits in the row: the row's height, measured first if it is not laid out yet. */
	public int measureButtonSize(View row) {
		if (row.getHeight() > 0)
			return row.getHeight();
		// Unspecified specs let the row report its natural height when it has not been laid out
		// yet.
		row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return row.getMeasuredHeight();
	}

	public static void show(View view, String message) {
		Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
