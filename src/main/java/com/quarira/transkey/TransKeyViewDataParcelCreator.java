/*
 * Rebuilds a TransKeyViewDataParcel field by field from a Parcel, reading booleans as one-element
 * arrays. newArray supplies typed arrays for the Parcelable machinery.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a TransKeyViewDataParcel back in the order its writeToParcel writes it. */
class TransKeyViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {
	@Override
	public TransKeyViewDataParcel createFromParcel(Parcel in) {
		TransKeyViewDataParcel data = new TransKeyViewDataParcel();
		// Reads are positional: inserting, removing or reordering any line here shifts every later
		// field unless writeToParcel changes in the same way.
		data.mode = in.readInt();
		data.columnCount = in.readInt();
		data.rowCount = in.readInt();
		data.keyPadding = in.readInt();
		data.textSize = in.readInt();
		data.hintText = in.readString();
		// createStringArray and createByteArray return null when the writer recorded a null array.
		data.buttonLabels = in.createStringArray();
		data.encryptedInput = in.readString();
		data.mHashedBytes = in.createByteArray();
		data.maxLength = in.readInt();
		data.minLength = in.readInt();
		data.inputType = in.readInt();
		// Each boolean takes an int length plus an int value in the parcel, matching
		// writeBooleanArray of a one-element array.
		data.shuffled = readBoolean(in);
		data.secure = readBoolean(in);
		data.enabled = readBoolean(in);
		data.title = in.readString();
		data.dummyKey = in.readString();
		data.padding = in.readString();
		data.pageIndex = in.readInt();
		data.selectedIndex = in.readInt();
		data.cursorPosition = in.readInt();
		data.focusedIndex = in.readInt();
		data.touchCount = in.readInt();
		data.vibrateEnabled = readBoolean(in);
		data.soundEnabled = readBoolean(in);
		data.keyData = in.readString();
		data.errorText = in.readString();
		data.pressed = readBoolean(in);
		data.width = in.readInt();
		data.height = in.readInt();
		data.landscape = readBoolean(in);
		data.animated = readBoolean(in);
		data.hasDummy = readBoolean(in);
		data.scrollY = in.readInt();
		data.isLocked = readBoolean(in);
		data.label = in.readString();
		data.confirmed = readBoolean(in);
		data.retryCount = in.readInt();
		data.multiSelect = readBoolean(in);
		data.completed = readBoolean(in);
		data.visible = readBoolean(in);
		data.dismissed = readBoolean(in);
		data.offsetX = in.readInt();
		data.offsetY = in.readInt();
		data.focusable = readBoolean(in);
		data.clickable = readBoolean(in);
		return data;
	}

	private static boolean readBoolean(Parcel in) {
		// readBooleanArray throws a RuntimeException unless the writer wrote an array of length
		// exactly 1 at this position.
		boolean[] b = new boolean[1];
		in.readBooleanArray(b);
		return b[0];
	}

	@Override
	public TransKeyViewDataParcel[] newArray(int size) {
		// Returns an array of size slots, all null.
		return new TransKeyViewDataParcel[size];
	}
}
