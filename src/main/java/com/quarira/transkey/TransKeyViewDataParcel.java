/*
 * Carries a keypad view's layout settings and live input state across an Android Parcel.
 * writeToParcel flattens every field in a fixed order that differs from the declaration order, so
 * whatever rebuilds the object has to read values back in exactly that sequence and with matching
 * types. Many fields start with defaults such as 0, false or an empty string, so a freshly built
 * instance already parcels to a complete record.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable {

    /**
     * Android finds this static field by its exact name when unparceling; the reads it performs
     * must mirror the write order below field for field.
     */
    public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new TransKeyViewDataParcelCreator();
    int maxLength;
    String label;
    int columnCount;
    String hintText;
    int pageIndex;
    /**
     * Has no initializer and may stay null; Parcel.writeByteArray records a null array as length
     * -1, so the reader must handle that case.
     */
    byte[] mHashedBytes;
    int minLength;
    boolean enabled;
    int keyPadding;
    boolean shuffled;
    int textSize;
    int rowCount;
    boolean secure;
    int mode;
    String title;
    int inputType;
    /**
     * Always two slots, both null until assigned; writeStringArray writes the length first and
     * then each element, nulls included.
     */
    String[] buttonLabels = new String[2];
    String encryptedInput = "";
    String dummyKey = "";
    String padding = "";
    int selectedIndex = 0;
    int cursorPosition = 0;
    int focusedIndex = 0;
    int touchCount = 0;
    boolean vibrateEnabled = false;
    boolean soundEnabled = false;
    String keyData = "";
    String errorText = null;
    boolean pressed = false;
    int width = 0;
    int height = 0;
    boolean landscape = false;
    boolean animated = false;
    int retryCount = 0;
    boolean multiSelect = false;
    boolean completed = false;
    boolean visible = false;
    boolean dismissed = false;
    int offsetX = 0;
    int offsetY = 0;
    boolean hasDummy = false;
    boolean isLocked = false;
    int scrollY = 0;
    boolean confirmed = false;
    boolean focusable = false;
    boolean clickable = false;

    // Booleans are written as single-element arrays.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The position of each value in the parcel is its only identity, so adding, removing or
        // reordering a write here requires the same change on the reading side.
        dest.writeInt(mode);
        dest.writeInt(columnCount);
        dest.writeInt(rowCount);
        dest.writeInt(keyPadding);
        dest.writeInt(textSize);
        dest.writeString(hintText);
        dest.writeStringArray(buttonLabels);
        dest.writeString(encryptedInput);
        dest.writeByteArray(mHashedBytes);
        dest.writeInt(maxLength);
        dest.writeInt(minLength);
        dest.writeInt(inputType);
        // Each flag is written as an array of length 1, so the reader has to read it back with
        // readBooleanArray or createBooleanArray and take element 0.
        dest.writeBooleanArray(new boolean[]{shuffled});
        dest.writeBooleanArray(new boolean[]{secure});
        dest.writeBooleanArray(new boolean[]{enabled});
        dest.writeString(title);
        dest.writeString(dummyKey);
        dest.writeString(padding);
        dest.writeInt(pageIndex);
        dest.writeInt(selectedIndex);
        dest.writeInt(cursorPosition);
        dest.writeInt(focusedIndex);
        dest.writeInt(touchCount);
        dest.writeBooleanArray(new boolean[]{vibrateEnabled});
        dest.writeBooleanArray(new boolean[]{soundEnabled});
        dest.writeString(keyData);
        dest.writeString(errorText);
        dest.writeBooleanArray(new boolean[]{pressed});
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeBooleanArray(new boolean[]{landscape});
        dest.writeBooleanArray(new boolean[]{animated});
        dest.writeBooleanArray(new boolean[]{hasDummy});
        dest.writeInt(scrollY);
        dest.writeBooleanArray(new boolean[]{isLocked});
        dest.writeString(label);
        dest.writeBooleanArray(new boolean[]{confirmed});
        dest.writeInt(retryCount);
        dest.writeBooleanArray(new boolean[]{multiSelect});
        dest.writeBooleanArray(new boolean[]{completed});
        dest.writeBooleanArray(new boolean[]{visible});
        dest.writeBooleanArray(new boolean[]{dismissed});
        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
        dest.writeBooleanArray(new boolean[]{focusable});
        dest.writeBooleanArray(new boolean[]{clickable});
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors or other special objects are included in the parcel.
        return 0;
    }
}
