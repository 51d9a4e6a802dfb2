/*
 * Saved instance state for the pattern view. It stores grid size, pattern string, display mode and
 * the two boolean flags on top of the superclass state. The constructor that reads a Parcel and
 * writeToParcel must handle the fields in exactly the same order. Any field added to one must be
 * added to the other at the same position, or every value after it is read into the wrong field.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** 패턴 뷰의 인스턴스 상태 */
class PatternSavedState extends View.BaseSavedState {

	/**
	 * Android looks up this public static field named CREATOR to rebuild the state from a Parcel.
	 */
	public static final Parcelable.Creator<PatternSavedState> CREATOR = new SavedStateCreator();

	private final int rows;
	private final int columns;
	private final String pattern;
	private final int displayMode;
	private final boolean stealthMode;
	private final boolean tactileEnabled;

	PatternSavedState(Parcelable superState, int rows, int columns, String pattern, int displayMode, boolean stealthMode, boolean tactileEnabled) {
		super(superState);
		this.rows = rows;
		this.columns = columns;
		this.pattern = pattern;
		this.displayMode = displayMode;
		this.stealthMode = stealthMode;
		this.tactileEnabled = tactileEnabled;
	}

	PatternSavedState(Parcel in) {
		// The superclass reads its own part first, so the field reads below start where
		// super.writeToParcel stopped writing.
		super(in);
		this.rows = in.readInt();
		this.columns = in.readInt();
		this.pattern = in.readString();
		this.displayMode = in.readInt();
		// The booleans go through writeValue and readValue as boxed values, and the cast unboxes
		// them back to boolean.
		this.stealthMode = (Boolean) in.readValue(null);
		this.tactileEnabled = (Boolean) in.readValue(null);
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public String getPattern() {
		return pattern;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public boolean isStealthMode() {
		return stealthMode;
	}

	public boolean isTactileEnabled() {
		return tactileEnabled;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.rows);
		dest.writeInt(this.columns);
		dest.writeString(this.pattern);
		dest.writeInt(this.displayMode);
		dest.writeValue(this.stealthMode);
		dest.writeValue(this.tactileEnabled);
	}
}
