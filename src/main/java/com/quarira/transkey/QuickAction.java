/*
 * Wraps a full-width PopupWindow around a vertical LinearLayout. Callers clear and add item views,
 * set the animation style, then show the window anchored to the bottom of the screen.
 */
package com.quarira.transkey;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/** Popup window that holds the TransKeyPopOver keypad at the bottom of the screen. */
class QuickAction {
	private final PopupWindow window;
	private final LinearLayout root;
	private int animStyle;

	QuickAction(Context context) {
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/** Styles 1..5 slide the keypad in; 0 shows it without animation. */
	void setAnimStyle(int style) {
		animStyle = style;
	}

	void removeAllActionItem() {
		root.removeAllViews();
	}

	void addActionItem(View item) {
		root.addView(item);
	}

	View getRootView() {
		return root;
	}

	void show(View anchor, int x, int height) {
		// Any positive style maps to the platform input-method animation; zero turns animation
		// off.
		window.setAnimationStyle(animStyle > 0 ? android.R.style.Animation_InputMethod : 0);
		// A non-positive height keeps the window's current height, which is wrap-content unless it
		// was set earlier.
		if (height > 0) {
			window.setHeight(height);
		}
		// x shifts the window from the left edge; y stays 0, so the window sits flush at the
		// bottom.
		window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, x, 0);
	}

	boolean isShowing() {
		return window.isShowing();
	}

	void dismiss() {
		window.dismiss();
	}
}
