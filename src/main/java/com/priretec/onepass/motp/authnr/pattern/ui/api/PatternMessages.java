/*
 * Reads the pattern dialog's texts from string resources on every call, so each call resolves
 * against the context's current configuration.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.api;

import android.content.Context;

import com.priretec.onepass.motp.sdk.R;

/** Texts of the pattern dialog (pat_* / str_tryover resources). */
public class PatternMessages {
    private final Context context;

    public PatternMessages(Context context) {
        this.context = context;
    }

    /** The message of a locked pattern (too many wrong tries). */
    public String getMessage() { return context.getString(R.string.str_tryover); }

    public String getTooShortMessage() { return context.getString(R.string.pat_too_short); }

    public String getTitle() { return context.getString(R.string.pat_title); }

    public String getConfirmMessage() { return context.getString(R.string.pat_confirm); }

    public String getNewPatternMessage() { return context.getString(R.string.pat_new); }

    public String getMismatchMessage() { return context.getString(R.string.pat_mismatch); }

    public String getWrongMessage(int count, int max) {
        // Appends the counts to the resource text; for example, count 2 and max 5 give the
        // pat_wrong text followed by " (2/5)".
        return context.getString(R.string.pat_wrong) + " (" + count + "/" + max + ")";
    }
}
