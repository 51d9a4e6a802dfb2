/*
 * Adds an input row to the embedded keypad. After init, after every key and after clear-all,
 * updateInputView rewrites the EditText with one bullet per typed key, toggles the clear button
 * and scrolls to the end.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Keypad embedded in the caller's layout: the TransKeyWebCtrl keypad in a FrameLayout, plus the caller's input row
 * (EditText in a scroll view, clear-all button) that shows one mask character per typed key.
 */
public class TransKeyCtrl extends TransKeyWebCtrl {
	private EditText editText;
	private HorizontalScrollView scrollView;
	private LinearLayout inputLayout;
	private ImageButton clearAllButton;
	private ImageView capsLockView;

	public TransKeyCtrl(Context context) {
		super(context);
	}

	public void init(Intent intent, FrameLayout container, EditText editText, HorizontalScrollView scrollView,
			LinearLayout inputLayout, ImageButton clearAllButton, RelativeLayout balloonLayout, ImageView capsLockView) {
		// The base keypad is set up first, so getInputLength reflects it when the row is first
		// drawn.
		init(intent, container, balloonLayout);
		this.editText = editText;
		this.scrollView = scrollView;
		this.inputLayout = inputLayout;
		this.clearAllButton = clearAllButton;
		this.capsLockView = capsLockView;
		if (clearAllButton != null) {
			clearAllButton.setOnClickListener(v -> clearAllData());
		}
		updateInputView();
	}

	@Override
	public void onKey(KeypadButton b) {
		// The keypad records the key first, so the refreshed mask already counts it.
		super.onKey(b);
		updateInputView();
	}

	public void clearAllData() {
		ClearAllData();
		updateInputView();
	}

	private void updateInputView() {
		int length = getInputLength();
		if (editText != null) {
			StringBuilder mask = new StringBuilder();
			for (int i = 0; i < length; i++) {
				// Three typed keys give three bullets; only bullets are written to the EditText
				// here.
				mask.append('\u25CF');
			}
			editText.setText(mask);
		}
		if (clearAllButton != null) {
			// INVISIBLE keeps the button's space, so the row does not shift when the input
			// empties.
			clearAllButton.setVisibility(length > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (scrollView != null) {
			scrollView.fullScroll(View.FOCUS_RIGHT);
		}
	}
}
