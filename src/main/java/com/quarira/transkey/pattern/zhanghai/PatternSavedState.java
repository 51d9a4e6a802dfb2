/*
 * Carries a pattern view's display mode, grid size, serialized pattern, input mode, stealth flag
 * and tactile-feedback flag through a Parcel, so the view's state can be restored after it is
 * recreated. The values are written and read back in one fixed order. CREATOR rebuilds instances
 * through the parcel constructor.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class PatternSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<PatternSavedState> CREATOR =
            new SavedStateCreator();

    public boolean isTactileFeedbackEnabled() {
        return this.tactileFeedbackEnabled;
    }

    public int getPatternSize() {
        return this.patternSize;
    }

    private final int displayMode;
    private final String serializedPattern;
    private final int inputMode;
    private final boolean inStealthMode;
    private final int patternSize;
    private final boolean tactileFeedbackEnabled;


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field into the wrong slot.
     */
    PatternSavedState(Parcel in) {
        super(in);
        this.displayMode = in.readInt();
        this.patternSize = in.readInt();
        this.serializedPattern = in.readString();
        this.inputMode = in.readInt();
        // The two flags travel through writeValue and readValue as boxed Booleans and are unboxed
        // here.
        this.inStealthMode = (Boolean) in.readValue(null);
        this.tactileFeedbackEnabled = (Boolean) in.readValue(null);
    }

    /**
     * Builds the state from the view's current values and wraps the superclass state that is
     * passed in.
     */
    PatternSavedState(Parcelable superState, int displayMode, int patternSize, String serializedPattern, int inputMode, boolean inStealthMode, boolean tactileFeedbackEnabled) {
        super(superState);
        this.displayMode = displayMode;
        this.patternSize = patternSize;
        this.serializedPattern = serializedPattern;
        this.inputMode = inputMode;
        this.inStealthMode = inStealthMode;
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.displayMode);
        dest.writeInt(this.patternSize);
        dest.writeString(this.serializedPattern);
        dest.writeInt(this.inputMode);
        dest.writeValue(this.inStealthMode);
        dest.writeValue(this.tactileFeedbackEnabled);
    }

    public String getSerializedPattern() {
        return this.serializedPattern;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public int getInputMode() {
        return this.inputMode;
    }

    public boolean isInStealthMode() {
        return this.inStealthMode;
    }
}
