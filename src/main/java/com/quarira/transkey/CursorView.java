package com.quarira.transkey;

import android.content.Context;
import android.view.View;

/** Cursor at the end of an input row: a custom drawable, or a blinking bar. */
class CursorView extends View {
	private static final long BLINK_MS = 500;
	boolean customCursor;
	private final Runnable blink = new Runnable() {
		@Override
		public void run() {
			if (!customCursor) {
				setVisibility(getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
			}
			postDelayed(this, BLINK_MS);
		}
	};

	CursorView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(blink, BLINK_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(blink);
		super.onDetachedFromWindow();
	}
}
