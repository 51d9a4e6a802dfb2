/*
 * Parcelable snapshot of the pattern view's display mode, wrong-attempt count, pattern string,
 * progress, and input-enabled and stealth flags, stored on top of the View superclass state. A
 * Parcel is read back by position, so writeToParcel and the Parcel constructor must handle the six
 * values in the same order.
 */
package com.priretec.lockmodule.patternlock;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class PatternSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<PatternSavedState> CREATOR = new PatternSavedStateCreator();

    private final int displayMode;
    private final int wrongAttempts;
    private final String patternString;
    private final int progress;
    private final boolean inputEnabled;
    private final boolean stealthMode;

    /**
     * All fields are final and set once here, so a saved state never changes after it is created.
     */
    private PatternSavedState(Parcelable superState, int displayMode, int wrongAttempts, String patternString, int progress, boolean inputEnabled, boolean stealthMode) {
        super(superState);
        this.displayMode = displayMode;
        this.wrongAttempts = wrongAttempts;
        this.patternString = patternString;
        this.progress = progress;
        this.inputEnabled = inputEnabled;
        this.stealthMode = stealthMode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and reordering either side
     * shifts every later value. The two flags pass through writeValue and readValue as Boolean
     * objects, and unboxing a null value would throw NullPointerException.
     */
    PatternSavedState(Parcel parcel) {
        super(parcel);
        this.displayMode = parcel.readInt();
        this.wrongAttempts = parcel.readInt();
        this.patternString = parcel.readString();
        this.progress = parcel.readInt();
        this.inputEnabled = (Boolean) parcel.readValue(null);
        this.stealthMode = (Boolean) parcel.readValue(null);
    }
    public int getDisplayMode() {
        return this.displayMode;
    }
    public int getWrongAttempts() {
        return this.wrongAttempts;
    }

    public String getPatternString() {
        return this.patternString;
    }

    public int getProgress() {
        return this.progress;
    }

    public boolean isInputEnabled() {
        return this.inputEnabled;
    }

    public boolean isStealthMode() {
        return this.stealthMode;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        // The superclass state is written first because the Parcel constructor reads it back
        // before its own fields.
        super.writeToParcel(output, flags);
        output.writeInt(this.displayMode);
        output.writeInt(this.wrongAttempts);
        output.writeString(this.patternString);
        output.writeInt(this.progress);
        output.writeValue(this.inputEnabled);
        output.writeValue(this.stealthMode);
    }
}
