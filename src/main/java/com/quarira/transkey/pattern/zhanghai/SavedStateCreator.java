/*
 * Lets Android rebuild PatternSavedState objects from parcels by handing each one to the parcel
 * constructor, and allocates typed arrays on request.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator<PatternSavedState> {

    @Override
    public PatternSavedState[] newArray(int size) {
        return new PatternSavedState[size];
    }

    @Override
    public PatternSavedState createFromParcel(Parcel in) {
        return new PatternSavedState(in);
    }
}
