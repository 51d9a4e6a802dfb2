/*
 * Holds two identity string helpers and a recursive teardown that strips backgrounds, child views
 * and bitmap images from a view tree.
 */
package com.quarira.transkey;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public final class RecycleUtils {
	/** Hidden-string decoder: returns its argument unchanged. */
	public static String decode(String s) {
		return s;
	}

	/** Hidden-string decoder: returns its argument unchanged. */
	public static String decodeString(String s) {
		return s;
	}

	/** Drops the drawables and listeners of a view tree so that its bitmaps can be freed. */
	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Children are recycled before the group empties itself, because getChildAt sees
			// nothing after removeAllViews.
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children stay attached.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			Drawable d = ((ImageView) root).getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
				((ImageView) root).setImageDrawable(null);
			}
		}
	}
}
