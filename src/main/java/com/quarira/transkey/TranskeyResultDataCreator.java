/*
 * Restores a TranskeyResultData from a Parcel by position: nine strings, one byte array and three
 * ints.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a TranskeyResultData back in the order its writeToParcel writes it. */
class TranskeyResultDataCreator implements Parcelable.Creator<TranskeyResultData> {
	@Override
	public TranskeyResultData createFromParcel(Parcel in) {
		TranskeyResultData result = new TranskeyResultData();
		// The order must stay in step with writeToParcel; a mismatch misreads every following
		// field rather than failing.
		result.cipherData = in.readString();
		result.cipherDataEx = in.readString();
		result.cipherDataExWithPadding = in.readString();
		result.cipherDataPBKDF = in.readString();
		result.dummyData = in.readString();
		// Null when the writer stored a null array.
		result.secureKey = in.createByteArray();
		result.dataLength = in.readInt();
		result.secureData = in.readString();
		result.secureDataEx = in.readString();
		result.secureDataWithTimestamp = in.readString();
		result.errorMessage = in.readString();
		result.error = in.readInt();
		result.resultCode = in.readInt();
		return result;
	}

	@Override
	public TranskeyResultData[] newArray(int size) {
		return new TranskeyResultData[size];
	}
}
