package com.quarira.transkey;

import android.content.Context;
import android.view.View;

/**
 * The SecureKeypad as the TransKeyWebCtrl and TransKeyView front ends use it (they call it KeypadView and
 * KeypadLayout): the same view, with the names those callers read.
 */
public class KeypadView extends SecureKeypad {
	/** Verification state of the keypad views; the Dialog and PopOver keypads build their keys only when it is 2. */
	public static int mode;

	/** Size holder read as keyLayout.keyHeight and keypadImage.height. */
	public static class Size {
		public int keyHeight;
		public int height;
	}

	public final Size keyLayout = new Size();
	public final Size keypadImage = new Size();
	public View keyboardLayout;
	public View keyArea;
	public Object keyPadRef;

	public KeypadView(Context context, TransKeyViewData viewData, boolean keepLayout, StringBuffer injectedKeyPos) {
		super(context, viewData, keepLayout, injectedKeyPos);
		keyboardLayout = keyArea = keyboardView;
		keyPadRef = this;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		keypadImage.height = getHeight();
		if (keyButtons != null && keyButtons.length > 0 && keyButtons[0] != null) {
			keyLayout.keyHeight = keyButtons[0].getHeight();
		}
	}

	public KeypadButton getCompleteButton() {
		return completeKey;
	}

	public void setCompleteButtonHidden(boolean hidden) {
		SetCompleteButton(!hidden);
	}

	public KeypadButton getSpaceKey() {
		return findSpaceKey();
	}

	public boolean hasLandscapeLayout() {
		return deviceInfo.isLandscapeMode();
	}
}
