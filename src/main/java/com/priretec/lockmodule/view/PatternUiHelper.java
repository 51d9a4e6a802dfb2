/*
 * Supplies the pattern lock's display strings. Fixed messages come from the context's string
 * resources. The two count texts read live state from the PatternAuthView given at construction,
 * so they reflect the counts at the moment of each call.
 */
package com.priretec.lockmodule.view;

import android.content.Context;

import com.priretec.onepass.motp.sdk.R;

/** Texts the pattern lock shows (from the pat_* string resources). */
class PatternUiHelper {
    private final Context context;
    private final PatternAuthView view;

    PatternUiHelper(Context context, PatternAuthView view) {
        this.context = context;
        this.view = view;
    }

    String getTitleMessage() { return context.getString(R.string.pat_title); }

    String getInputGuideMessage() { return context.getString(R.string.pat_input_guide); }

    String getConfirmMessage() { return context.getString(R.string.pat_confirm); }

    String getWrongMessage() { return context.getString(R.string.pat_wrong); }

    String getRetryMessage() { return context.getString(R.string.pat_retry); }

    String getLockMessage() { return context.getString(R.string.pat_lock); }

    /**
     * Decimal text of the view's current wrong count, read on every call with nothing cached; for
     * example, a count of 3 gives "3".
     */
    String getWrongCountText() { return String.valueOf(view.nWrongCnt); }

    /**
     * The limit is read from the view's current patternDesign, so the text follows whichever
     * design the view holds.
     */
    String getMaxWrongCountText() { return String.valueOf(view.patternDesign.getMaxWrongCnt()); }
}
