/*
 * Builds a ten-digit keypad whose digit keys are placed in a random order on each layout pass,
 * with a bottom row of side keys and an optional backspace row. createKeyboardLayout computes the
 * screen ratio, draws a random permutation of 0–9 and looks up five row layouts. It then fills
 * rows 1–3 with nine digits and row 4 with a left key, the tenth digit and a right key.
 * addKeyButton sizes the first digit key from the screen width and its image, and every later key,
 * including those from addRowKeys, reuses that size. Several counters advance together as keys are
 * added, so the calls must happen in this fixed order.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.quarira.transkey.pattern.zhanghai.StringCodec;
import com.quarira.transkey.pattern.zhanghai.TextCodec;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.SecureRandomSource;

public class NumericKeypad extends KeypadView {
	/**
	 * Height-to-width ratio rounded to one decimal, set by createKeyboardLayout and read by
	 * isScaledLayout; zero until then.
	 */
	private double screenRatio;
	private static final String  EMPTY_STRING       = "";

	public NumericKeypad(Context con, TransKeyViewData viewData, boolean autoExchange, StringBuffer sbKeyCodes) {
		super(con, viewData, autoExchange, sbKeyCodes);
		screenRatio = 0d;
		DebugLogger.debug(logTag, StringCodec.decode(""));
	}


	/**
	 * Position in keyText of the next character to read; separate from the inherited charIndex,
	 * which indexes keyChars and keyImageNames.
	 */
	int charIndex = 0;
	/**
	 * Next slot of the shuffled keyIndexes array; the ten digit keys use slots 0 through 9 in
	 * placement order.
	 */
	int keyIndex  = 0;
	/**
	 * Key size in pixels, zero until the first addKeyButton call computes it; addRowKeys reuses
	 * it, so it must run after at least one digit key exists.
	 */
	float keyWidth = 0;
	float keyHeight = 0;

	int skipSpecialKey  = 0;
	
	private void addKeyButton(int row, int col, String[] keyNames, int[] keyIndexes) {
		// Reads and decodes the next character of keyText; it becomes this key's value in
		// keyChars.
		char c = (char)TransKeyCipher.DEC_WORD(keyText.charAt(charIndex++));
		// The image name joins the prefix at prefixDigit4 with the shuffled index, so the image
		// follows the random position.
		String keyName = keyNames[prefixDigit4] + keyIndexes[keyIndex];
		// A button already present in keyButtons is reused and only reconfigured.
		if (keyButtons[currentKeyIndex] == null)
			keyButtons[currentKeyIndex] = new KeypadButton(context,keyIndexes[keyIndex]);
		keyButtons[currentKeyIndex].setClickable(true);
		keyButtons[currentKeyIndex].setOnClickListener(this);
		if (silentKeys) {
			keyButtons[currentKeyIndex].setSoundEffectsEnabled(false );
		}
		// The content description is the digit shown on the key:
		// the key index plus one, with 10 wrapping around to 0.
		if (spokenFeedback)
		{
			int index = keyIndexes[keyIndex] + 1;  // Offset from zero.
			if (index == 10)
				index = 0;
			String keyLabel = toDescription(String.valueOf(index));
			keyButtons[currentKeyIndex].setContentDescription(keyLabel);
		}
		else
			keyButtons[currentKeyIndex].setContentDescription(TextCodec.decode((Object) ""));
		Rect rect = this.setKeyImage(keyButtons[currentKeyIndex], keyName, keyName + StringCodec.decode(""));
		Display display = ((WindowManager) context.getSystemService(TextCodec.decode((Object) ""))).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int ix = size.x;
		// Width is a third of the display width and height keeps the image's aspect; 1080 px gives
		// 360, and a 120x80 image gives 360/120*80 = 240, or 216 when scaled by 0.9.
		if (keyWidth == 0) {
			keyWidth = (ix / 3f);
			keyHeight = (int)((keyWidth / rect.width()) * rect.height());
			if (this.isScaledLayout()) {
				keyHeight = Math.round(keyHeight * mLayoutScale);
			}
		}
		// Zero width with weight 1 makes the keys share the row evenly while the height stays
		// fixed.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)(keyHeight)); 
		params.weight = 1;
		params.rightMargin = 1;
		params.leftMargin = 1;
		keyButtons[currentKeyIndex].setLayoutParams(params);
		keyButtons[currentKeyIndex].setScaleType(ImageView.ScaleType.FIT_XY);
		keyButtons[currentKeyIndex].setAdjustViewBounds(false);
		rowLayouts[row].addView(keyButtons[currentKeyIndex]);

		// keyChars and keyImageNames use the inherited counter, which advances once per digit key
		// here.
		this.keyChars[super.charIndex] = c;
		this.keyImageNames[super.charIndex] = keyName;
		this.KeyInfoAddList(keyButtons[currentKeyIndex], c,keyName,(row) - 1, col, (int)(keyWidth), (int)(keyHeight)); // Adjust the row number to account for top row.
		currentKeyIndex++;
		super.charIndex++;
		keyIndex++;
	}

	@Override
	public void createKeyboardLayout(String[] keyNames) {
		DebugLogger.debug(logTag, StringCodec.decode(""));
		int[] keyIndexes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		// clone copies only the outer array, so replacing or swapping rows below leaves
		// keyMap4Default's rows in place, though the inner int arrays are shared.
		int[][] layout = keyMap4Default.clone();
		// Rounded to one decimal: 1920/1080 = 1.777 gives round(17.77) = 18, then 1.8.
		screenRatio = Math.round(((double)this.screenHeight/(double)screenWidth) * 10);
		screenRatio = screenRatio/10;
		if (fixRow2)
			layout[2] = new int[] { 3, -1 };
		// The swap runs after the fixRow2 replacement, so with both flags the replaced row moves
		// to index 0 and becomes the left bottom key.
		if (shufflePairs) {
			int[] firstRow = layout[0];
			layout[0] = layout[2];
			layout[2] = firstRow;
		}
		SecureRandomSource random = SecureRandomSource.getInstance();
		// Rejection sampling fills keyIndexes with a permutation of 0–9: each draw is checked
		// against all ten slots, whose -1 starting values never match; a match repeats the pass by
		// decrementing i, otherwise the value is stored when j reaches 9. With [4, 7, -1, ...],
		// drawing 7 retries slot 2.
		for (int i = 0; i < 10; i++ ) {
			int index = random.nextInt(10);
			for (int j = 0; j < 10; j++ ) {
				if (keyIndexes[j] == index) {
					i--;   // Collision. repeat this pass
					break;
				}
				if (j == 9 )
					keyIndexes[i] = index;      // No collision.
			}
		}
		// In landscape, a layout scale of zero means unset and falls back to 1.
		if (!this.deviceInfo.isPortrait) {
			if (layoutScaleX == 0)
				this.keyScaleX = 1;
			else
				this.keyScaleX = layoutScaleX;
			if (layoutScaleY == 0)
				this.keyScaleY = 1;
			else
				this.keyScaleY = layoutScaleY;
		}
		resolveResourceIds();
		int resid;
		// Row 0 holds the backspace, rows 1–3 the digit grid and row 4 the bottom keys.
		for (int i = 0; i < 5; i++ ) {
			resid = resources.getIdentifier(rowIdNames[i], TextCodec.decode((Object) ""), packageName);
			rowLayouts[i] = (LinearLayout)findViewById(resid);
		}
		if (this.viewData.numpadUseCancelButton) {
			this.addBackspaceButton();
			this.toastUtils.measureButtonSize(rowLayouts[0]);
		}
		
		
		rowLayouts[1].setPadding(0, 1, 0, 0);
		// Rows 1–3 take three digits each, consuming keyIndexes slots 0–8.
		for (int i = 1; i < 4; i++ ) {
			for (int j = 0; j < 3; j++ ) {
				addKeyButton(i, j, keyNames, keyIndexes);
			}
		}

		Display display = ((WindowManager) context.getSystemService(StringCodec.decode(""))).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// Row 4 fills left to right: the key from layout row 0, the tenth digit from slot 9, then
		// the key from layout row 2.
		addRowKeys(keyNames,layout,0);
		this.addKeyButton(4,1, keyNames, keyIndexes);
		addRowKeys(keyNames,layout,2);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// When scaled, the keypad is narrowed and centred; a 1200 px width with scale 0.8 gives
		// 960 px and a 120 px left margin.
		if (this.isScaledLayout()) {
			layoutParams.width = (int)(size.x * this.mLayoutScale);
			layoutParams.leftMargin = (size.x - layoutParams.width)/2;
		}
		rootView.setLayoutParams(layoutParams);
	}

	@Override
	public void createKeyboardLayout() {
		DebugLogger.debug(logTag, TextCodec.decode((Object) ""));
		createKeyboardLayout(this.keyPrefixes);
	}

	/**
	 * Ignores the passed keyIndex and always uses row index 4, also recording it in viewData with
	 * an empty label.
	 */
	@Override
	protected void addBottomRow(int keyIndex, StringBuffer sbKeyCodes, int charIndex, boolean isHighlight, boolean forceHighlight, int xLoc) {
		emptyLabel = EMPTY_STRING;
		viewData.useBottomRow = true;
		viewData.bottomRowIndex = 4;
		super.addBottomRow(4, sbKeyCodes, charIndex, isHighlight, forceHighlight, xLoc);
	}


	@Override
	protected void onLayoutFinished(boolean isNumeric) {
	}
	
	/**
	 * Adds one bottom-row key to row 4; layout[row] gives the image suffix first and the button
	 * code second.
	 */
	private void addRowKeys(String[] keyNames, int[][] layout, int row) {
		// weighted width, fixed key height
		
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)(this.keyHeight)); 
	    params.weight = 1;
	    params.rightMargin = 1;
	    params.leftMargin = 1;

		DebugLogger.debug(logTag, StringCodec.decode("") + layout[row][0]);
		// Code 5 with special keys shown gets the special image and no click listener here; with
		// them hidden it falls through to the ordinary branch, using 5 as the image suffix.
		if (layout[row][0] == 5 && this.showSpecialKeys) {
			String keyName = keyNames[prefixRow4] + TextCodec.decode((Object) "");
			if (keyButtons[currentKeyIndex] == null) {
				keyButtons[currentKeyIndex] = new KeypadButton(context,layout[row][1]);

			}
			DebugLogger.debug(logTag, StringCodec.decode("") + keyButtons[currentKeyIndex] + TextCodec.decode((Object) "") + keyName + StringCodec.decode("") + keyName + TextCodec.decode((Object) ""));
			

			this.setKeyImage(keyButtons[currentKeyIndex],keyName,keyName  + StringCodec.decode(""));
			keyButtons[currentKeyIndex].setLayoutParams(params);
			keyButtons[currentKeyIndex].setFocusable(false);
			rowLayouts[4].addView(keyButtons[currentKeyIndex]);
			currentKeyIndex++;
		}
		else {
			String keyName = keyNames[prefixRow4] + layout[row][0];
			if (keyButtons[currentKeyIndex] == null)
				keyButtons[currentKeyIndex] = new KeypadButton(context, layout[row][1]);
			// The resolved name replaces keyName only if a resource of that name exists, since
			// getIdentifier returns 0 for a missing one.
			String returnKeyName = this.resolveImageName(keyName);
			if (resources.getIdentifier(returnKeyName, TextCodec.decode((Object) ""), packageName) != 0) {
				keyName = returnKeyName;
			}
			// With recordKeyInfo the same name serves both images; otherwise the second image gets
			// a suffix.
			if (viewData.recordKeyInfo) {
				this.setKeyImage(keyButtons[currentKeyIndex],keyName ,keyName);
			}
			else {
				this.setKeyImage(keyButtons[currentKeyIndex],keyName ,keyName  + StringCodec.decode(""));
			}
			keyButtons[currentKeyIndex].setOnClickListener(this);
			keyButtons[currentKeyIndex].setLayoutParams(params);
			keyButtons[currentKeyIndex].setFocusable(false);
			keyButtons[currentKeyIndex] = applyAccessibility(keyButtons[currentKeyIndex]);
			// Only the key with code -8 accepts long clicks.
			if (layout[row][1] == -8 )
				keyButtons[currentKeyIndex].setLongClickable(true);

			keyButtons[currentKeyIndex].setSoundEffectsEnabled(false);
			// The key from layout row 2 is the rightmost one and is kept as bottomRightButton.
			if (row == 2)
				this.bottomRightButton = keyButtons[currentKeyIndex];
			rowLayouts[4].addView(keyButtons[currentKeyIndex]);
			if (viewData.recordKeyInfo) {
				this.KeyInfoAddList(keyButtons[currentKeyIndex], row + 1, keyName,4, row, (int)keyWidth, (int)keyHeight);
			}
			currentKeyIndex++;
			DebugLogger.debug(logTag, TextCodec.decode((Object) "") + currentKeyIndex);
		}
	}

	private void addBackspaceButton() {
		// Created with code -10, but only added to row 0 when showSpecialKeys is set.
		KeypadButton button = new KeypadButton(context,-10);
		if (showSpecialKeys) {
			int backDrawableId = resources.getIdentifier(StringCodec.decode(""), TextCodec.decode((Object) ""), packageName);
			rowLayouts[0].setBackgroundResource(backDrawableId);
			rowLayouts[0].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			rowLayouts[0].setOnClickListener(this);
			int keyBackDrawableId = resources.getIdentifier(StringCodec.decode(""), TextCodec.decode((Object) ""), packageName);
			Drawable keyBackNormal = resources.getDrawable(keyBackDrawableId);
			int keyBackPressedId = resources.getIdentifier(StringCodec.decode(""), TextCodec.decode((Object) ""), packageName);
			Drawable keyBackPressed = resources.getDrawable(keyBackPressedId);
			// The unpressed entry is added first; a StateListDrawable uses the first matching
			// entry, so the pressed entry applies only while pressed.
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int [] {-android.R.attr.state_pressed }, keyBackNormal);
			sld.addState(new int [] {android.R.attr.state_pressed }, keyBackPressed);
			float density;
			Resources r = getContext().getResources(); 
			DisplayMetrics dm = r.getDisplayMetrics(); 
			density = dm.density; 
			int imageSize = this.toastUtils.measureButtonSize(rowLayouts[0]);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			params.width = imageSize;
			params.height = imageSize;
			// Converts 14 dp to pixels, with the +0.5 rounding to nearest: density 1.75 gives 24.5
			// + 0.5, cast to 25.
			int margin = (int)(14 * density + 0.5f);
			params.setMargins(0, 0, margin, 0);
			button.setLayoutParams(params);
			button.setBackground(sld);
			button.setOnClickListener(this);
			button.setContentDescription(StringCodec.decode(""));
			if (silentKeys) {
				button.setSoundEffectsEnabled(false);
			}
			// The square side from measureButtonSize is kept in mBackspaceSize.
			mBackspaceSize = imageSize;
			rowLayouts[0].addView(button); 
		}
	}

	@Override
	protected void resolveResourceIds() {
		// Each id is 0 if no resource of that name exists in packageName.
		this.idNumberKeyBackground = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		this.idKeyBackground = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		this.idKeyRow = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		this.idKeypad4Background = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		this.idKeyboardPanel = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		
	}
	
	private boolean isScaledLayout()
	{
		// The configured width is the landscape or portrait setting matching the current mode.
		int v_topLayoutSize = this.deviceInfo.isLandscapeMode() ? viewData.landscapeWidth : viewData.portraitWidth;
		// Scales only for a ratio of at most 1.3 and a configured width between zero and the
		// screen width; ratio 1.3 with width 600 on an 800 px screen scales, while ratio 1.8 never
		// does.
		return (this.screenRatio <= 1.3  && v_topLayoutSize > 0 && v_topLayoutSize < screenWidth);
	}
	
}
