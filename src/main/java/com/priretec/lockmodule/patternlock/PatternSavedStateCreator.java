/*
 * Parcelable creator for PatternSavedState: it rebuilds one through its Parcel constructor and
 * makes typed arrays of the requested size.
 */
package com.priretec.lockmodule.patternlock;

import android.os.Parcel;
import android.os.Parcelable;

class PatternSavedStateCreator implements Parcelable.Creator<PatternSavedState> {
    @Override
    public PatternSavedState createFromParcel(Parcel in) {
        return new PatternSavedState(in);
    }

    @Override
    public PatternSavedState[] newArray(int size) {
        return new PatternSavedState[size];
    }
}
