/*
 * Extends SecureKeypad with alias fields and accessors for other front ends. The constructor lets
 * the superclass build the keys, points keyboardLayout and keyArea at the same keyboardView, then
 * calls onLayoutFinished once. computeKeyLayout sets mLayoutScale before the superclass lays out
 * the keys. Every layout pass copies the view height and the first key's height into keypadImage
 * and keyLayout.
 */
package com.quarira.transkey;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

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
	/** Members of the numeric front end (NumericKeypad): its row measurer, cancel-button size, bottom-right key, label of blank keys. */
	protected static final ToastUtils toastUtils = new ToastUtils();
	protected int mBackspaceSize;
	protected KeypadButton bottomRightButton;
	protected String emptyLabel;
	/** Keypad width as a share of the screen width where viewData's portrait/landscape width narrows it (set before the keys are built). */
	protected float mLayoutScale;

	public KeypadView(Context context, TransKeyViewData viewData, boolean keepLayout, StringBuffer injectedKeyPos) {
		super(context, viewData, keepLayout, injectedKeyPos);
		keyboardLayout = keyArea = keyboardView;
		keyPadRef = this;
		onLayoutFinished(keyPadType == 4);
	}

	@Override
	protected int computeKeyLayout() {
		// A configured width of 720 on a 1080-pixel screen gives a scale of about 0.667; a width
		// of 0, or one at least as wide as the screen, leaves the scale at 1.
		int limit = deviceInfo.isPortraitMode() ? viewData.portraitWidth : viewData.landscapeWidth;
		mLayoutScale = limit > 0 && limit < screenWidth ? limit / (float) screenWidth : 1f;
		return super.computeKeyLayout();
	}

	/** Called once the keys are laid out; isNumeric is true for the number keypad (type 4). */
	protected void onLayoutFinished(boolean isNumeric) {
	}

	/** Takes row keyIndex as the bottom (function-key) row, as createKeyboardLayout does for row 4. */
	protected void addBottomRow(int keyIndex, StringBuffer sbKeyCodes, int charIndex, boolean isHighlight, boolean forceHighlight, int xLoc) {
		rowLayouts[keyIndex] = (LinearLayout) findViewById(resources.getIdentifier(rowIdNames[keyIndex], StringDecoder.decode(""), packageName));
		rowLayouts[keyIndex].setBackground(null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		keypadImage.height = getHeight();
		// The first key's height stands for all keys; until the keys exist, keyHeight keeps its
		// earlier value.
		if (keyButtons != null && keyButtons.length > 0 && keyButtons[0] != null) {
			keyLayout.keyHeight = keyButtons[0].getHeight();
		}
	}

	public KeypadButton getCompleteButton() {
		return completeKey;
	}

	public void setCompleteButtonHidden(boolean hidden) {
		// The superclass takes a show flag, hence the inversion.
		SetCompleteButton(!hidden);
	}

	public KeypadButton getSpaceKey() {
		return findSpaceKey();
	}

	public boolean hasLandscapeLayout() {
		return deviceInfo.isLandscapeMode();
	}
}
