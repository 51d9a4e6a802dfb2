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

public class NumericKeypad extends SecureKeypad {
	private double screenRatio;
	private static final String  EMPTY_STRING       = "";

	public NumericKeypad(Context con, TransKeyViewData viewData, boolean autoExchange, StringBuffer sbKeyCodes) {
		super(con, viewData, autoExchange, sbKeyCodes);
		screenRatio = 0d;
		DebugLogger.debug(logTag, StringCodec.decode(""));
	}


	int charIndex = 0;
	int keyIndex  = 0;
	float keyWidth = 0;
	float keyHeight = 0;

	int skipSpecialKey  = 0;
	
	private void addKeyButton(int row, int col, String[] keyNames, int[] keyIndexes) {
		char c = (char)TransKeyCipher.DEC_WORD(keyCodes.charAt(charIndex++));
		String keyName = keyNames[labelIndex] + keyIndexes[keyIndex];
		if (v_buttons[buttonIndex] == null)
			v_buttons[buttonIndex] = new KeypadButton(context,keyIndexes[keyIndex]);
		v_buttons[buttonIndex].setClickable(true);
		v_buttons[buttonIndex].setOnClickListener(this);
		if (silent) {
			v_buttons[buttonIndex].setSoundEffectsEnabled(false );
		}
		// The content description is the digit shown on the key:
		// the key index plus one, with 10 wrapping around to 0.
		if (useNumericLabels)
		{
			int index = keyIndexes[keyIndex] + 1;  // Offset from zero.
			if (index == 10)
				index = 0;
			String keyLabel = describeKey(String.valueOf(index));
			v_buttons[buttonIndex].setContentDescription(keyLabel);
		}
		else
			v_buttons[buttonIndex].setContentDescription(TextCodec.decode((Object) ""));
		Rect rect = this.setKeyImage(v_buttons[buttonIndex], keyName, keyName + StringCodec.decode(""));
		Display display = ((WindowManager) context.getSystemService(TextCodec.decode((Object) ""))).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int ix = size.x;
		if (keyWidth == 0) {
			keyWidth = (ix / 3f);
			keyHeight = (int)((keyWidth / rect.width()) * rect.height());
			if (this.isScaledLayout()) {
				keyHeight = Math.round(keyHeight * mLayoutScale);
			}
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)(keyHeight)); 
		params.weight = 1;
		params.rightMargin = 1;
		params.leftMargin = 1;
		v_buttons[buttonIndex].setLayoutParams(params);
		v_buttons[buttonIndex].setScaleType(ImageView.ScaleType.FIT_XY);
		v_buttons[buttonIndex].setAdjustViewBounds(false);
		v_rows[row].addView(v_buttons[buttonIndex]);

		this.keyChars[this.keyPosition] = c;
		this.keyStrings[this.keyPosition] = keyName;
		this.KeyInfoAddList(v_buttons[buttonIndex], c,keyName,(row) - 1, col, (int)(keyWidth), (int)(keyHeight)); // Adjust the row number to account for top row.
		buttonIndex++;
		keyPosition++;
		keyIndex++;
	}

	@Override
	public void createKeyboardLayout(String[] keyNames) {
		DebugLogger.debug(logTag, StringCodec.decode(""));
		int[] keyIndexes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		int[][] layout = V_KEY_LAYOUT.clone();
		screenRatio = Math.round(((double)this.mScreenWidth/(double)mReferenceWidth) * 10);
		screenRatio = screenRatio/10;
		if (showExtraKey)
			layout[2] = new int[] { 3, -1 };
		if (swapTopRows) {
			int[] firstRow = layout[0];
			layout[0] = layout[2];
			layout[2] = firstRow;
		}
		SecureRandomSource random = SecureRandomSource.getInstance();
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
		if (!this.s_config.scaleEnabled) {
			if (xScaleFactor == 0)
				this.keyScaleX = 1;
			else
				this.keyScaleX = xScaleFactor;
			if (yScaleFactor == 0)
				this.keyScaleY = 1;
			else
				this.keyScaleY = yScaleFactor;
		}
		loadResourceIds();
		int resid;
		for (int i = 0; i < 5; i++ ) {
			resid = resources.getIdentifier(v_rowNames[i], TextCodec.decode((Object) ""), packageName);
			v_rows[i] = (LinearLayout)findViewById(resid);
		}
		if (this.layoutSettings.hasBackspaceKey) {
			this.addBackspaceButton();
			this.toastUtils.measureButtonSize(v_rows[0]);
		}
		
		
		v_rows[1].setPadding(0, 1, 0, 0);
		for (int i = 1; i < 4; i++ ) {
			for (int j = 0; j < 3; j++ ) {
				addKeyButton(i, j, keyNames, keyIndexes);
			}
		}

		Display display = ((WindowManager) context.getSystemService(StringCodec.decode(""))).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		addRowKeys(keyNames,layout,0);
		this.addKeyButton(4,1, keyNames, keyIndexes);
		addRowKeys(keyNames,layout,2);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (this.isScaledLayout()) {
			layoutParams.width = (int)(size.x * this.mLayoutScale);
			layoutParams.leftMargin = (size.x - layoutParams.width)/2;
		}
		keypadLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void createKeyboardLayout() {
		DebugLogger.debug(logTag, TextCodec.decode((Object) ""));
		createKeyboardLayout(this.keyLabels);
	}

	@Override
	protected void addBottomRow(int keyIndex, StringBuffer sbKeyCodes, int charIndex, boolean isHighlight, boolean forceHighlight, int xLoc) {
		emptyLabel = EMPTY_STRING;
		layoutSettings.useBottomRow = true;
		layoutSettings.bottomRowIndex = 4;
		super.addBottomRow(4, sbKeyCodes, charIndex, isHighlight, forceHighlight, xLoc);
	}


	@Override
	protected void onLayoutFinished(boolean isNumeric) {
	}
	
	private void addRowKeys(String[] keyNames, int[][] layout, int row) {
		// weighted width, fixed key height
		
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int)(this.keyHeight)); 
	    params.weight = 1;
	    params.rightMargin = 1;
	    params.leftMargin = 1;

		DebugLogger.debug(logTag, StringCodec.decode("") + layout[row][0]);
		if (layout[row][0] == 5 && !this.hideSpecialKeys) {
			String keyName = keyNames[rowLabelIndex] + TextCodec.decode((Object) "");
			if (v_buttons[buttonIndex] == null) {
				v_buttons[buttonIndex] = new KeypadButton(context,layout[row][1]);

			}
			DebugLogger.debug(logTag, StringCodec.decode("") + v_buttons[buttonIndex] + TextCodec.decode((Object) "") + keyName + StringCodec.decode("") + keyName + TextCodec.decode((Object) ""));
			

			this.setKeyImage(v_buttons[buttonIndex],keyName,keyName  + StringCodec.decode(""));
			v_buttons[buttonIndex].setLayoutParams(params);
			v_buttons[buttonIndex].setFocusable(false);
			v_rows[4].addView(v_buttons[buttonIndex]);
			buttonIndex++;
		}
		else {
			String keyName = keyNames[rowLabelIndex] + layout[row][0];
			if (v_buttons[buttonIndex] == null)
				v_buttons[buttonIndex] = new KeypadButton(context, layout[row][1]);
			String returnKeyName = this.resolveLabel(keyName);
			if (resources.getIdentifier(returnKeyName, TextCodec.decode((Object) ""), packageName) != 0) {
				keyName = returnKeyName;
			}
			if (layoutSettings.recordKeyInfo) {
				this.setKeyImage(v_buttons[buttonIndex],keyName ,keyName);
			}
			else {
				this.setKeyImage(v_buttons[buttonIndex],keyName ,keyName  + StringCodec.decode(""));
			}
			v_buttons[buttonIndex].setOnClickListener(this);
			v_buttons[buttonIndex].setLayoutParams(params);
			v_buttons[buttonIndex].setFocusable(false);
			v_buttons[buttonIndex] = wrapButton(v_buttons[buttonIndex]);
			if (layout[row][1] == -8 )
				v_buttons[buttonIndex].setLongClickable(true);

			v_buttons[buttonIndex].setSoundEffectsEnabled(false);
			if (row == 2)
				this.bottomRightButton = v_buttons[buttonIndex];
			v_rows[4].addView(v_buttons[buttonIndex]);
			if (layoutSettings.recordKeyInfo) {
				this.KeyInfoAddList(v_buttons[buttonIndex], row + 1, keyName,4, row, (int)keyWidth, (int)keyHeight);
			}
			buttonIndex++;
			DebugLogger.debug(logTag, TextCodec.decode((Object) "") + buttonIndex);
		}
	}

	private void addBackspaceButton() {
		KeypadButton button = new KeypadButton(context,-10);
		if (showBackspace) {
			int backDrawableId = resources.getIdentifier(StringCodec.decode(""), TextCodec.decode((Object) ""), packageName);
			v_rows[0].setBackgroundResource(backDrawableId);
			v_rows[0].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			v_rows[0].setOnClickListener(this);
			int keyBackDrawableId = resources.getIdentifier(StringCodec.decode(""), TextCodec.decode((Object) ""), packageName);
			Drawable keyBackNormal = resources.getDrawable(keyBackDrawableId);
			int keyBackPressedId = resources.getIdentifier(StringCodec.decode(""), TextCodec.decode((Object) ""), packageName);
			Drawable keyBackPressed = resources.getDrawable(keyBackPressedId);
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int [] {-android.R.attr.state_pressed }, keyBackNormal);
			sld.addState(new int [] {android.R.attr.state_pressed }, keyBackPressed);
			float density;
			Resources r = getContext().getResources(); 
			DisplayMetrics dm = r.getDisplayMetrics(); 
			density = dm.density; 
			int imageSize = this.toastUtils.measureButtonSize(v_rows[0]);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			params.width = imageSize;
			params.height = imageSize;
			int margin = (int)(14 * density + 0.5f);
			params.setMargins(0, 0, margin, 0);
			button.setLayoutParams(params);
			button.setBackground(sld);
			button.setOnClickListener(this);
			button.setContentDescription(StringCodec.decode(""));
			if (silent) {
				button.setSoundEffectsEnabled(false);
			}
			mBackspaceSize = imageSize;
			v_rows[0].addView(button); 
		}
	}

	@Override
	protected void loadResourceIds() {
		this.row0Id = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		this.row1Id = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		this.row2Id = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		this.row3Id = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		this.row4Id = resources.getIdentifier(TextCodec.decode((Object) ""), StringCodec.decode(""), packageName);
		
	}
	
	private boolean isScaledLayout()
	{
		int v_topLayoutSize = this.s_config.isLandscape() ? layoutSettings.landscapeSize : layoutSettings.portraitSize;
		return (this.screenRatio <= 1.3  && v_topLayoutSize > 0 && v_topLayoutSize < mReferenceWidth);
	}
	
}
