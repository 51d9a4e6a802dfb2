/*
 * A key view that stores its code and its rectangle under several alias field names; setKeyInfo
 * derives every alias from one x, y, width and height, so all front ends read the same place.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * One key of a keypad view (also called KeyButton by some callers): its key code (index into the key table,
 * or a negative function code) and its place on the keypad. Several front ends read the same place under
 * their own field names, so setKeyInfo fills each of them.
 */
public class KeypadButton extends ImageView {
	public int keyCode;
	public int left, top, right, bottom;
	public int keyLeft, keyTop, keyRight, keyBottom;
	public int leftX, rightX, centerX, centerY;
	public int rowIndex, keyRow;
	public int keyPosition, popupPosition, keyType, keyId;
	public String keyName;

	public KeypadButton(Context context, int keyCode) {
		super(context);
		this.keyCode = keyCode;
	}

	/**
	 * Right and bottom are exclusive edges, and the centers use integer halves. For example, x=10,
	 * y=20, width=101, height=50 gives right 111, bottom 70, centerX 60 and centerY 45.
	 */
	public void setKeyInfo(int code, int x, int y, int width, int height, int row, int position, String name) {
		keyCode = code;
		left = keyLeft = leftX = x;
		top = keyTop = y;
		right = keyRight = rightX = x + width;
		bottom = keyBottom = y + height;
		centerX = x + width / 2;
		centerY = y + height / 2;
		rowIndex = keyRow = row;
		keyPosition = popupPosition = keyType = keyId = position;
		keyName = name;
	}

	public void setKeyAttributes(int code, int x, int y, int width, int height, int row, int position, String name) {
		setKeyInfo(code, x, y, width, height, row, position, name);
	}
}
