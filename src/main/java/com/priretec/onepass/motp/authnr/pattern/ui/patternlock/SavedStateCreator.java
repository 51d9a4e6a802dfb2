/*
 * Lets the framework rebuild PatternSavedState from a Parcel and allocate typed arrays of it.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator<PatternSavedState> {

	@Override
	public PatternSavedState createFromParcel(Parcel in) {
		return new PatternSavedState(in);
	}

	@Override
	public PatternSavedState[] newArray(int size) {
		return new PatternSavedState[size];
	}

}
