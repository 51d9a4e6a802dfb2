/*
 * Parcelable creator that ignores the parcel contents and returns the shared static
 * KSHsmNet.instance, so every unparceling yields that one object.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable.Creator of KSHsmNet: the object writes nothing to the parcel, so the live connection is handed back. */
public class KSHsmNetCreator implements Parcelable.Creator<KSHsmNet> {
    @Override
    public KSHsmNet createFromParcel(Parcel source) {
        return KSHsmNet.instance;
    }

    @Override
    public KSHsmNet[] newArray(int size) {
        // Returns a fresh array of nulls, as Parcelable.Creator requires.
        return new KSHsmNet[size];
    }
}
