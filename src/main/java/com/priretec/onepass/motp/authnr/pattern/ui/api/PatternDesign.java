/*
 * One shared, mutable set of pattern-dialog options, read by PatternDialog and PatternAuthView; a
 * setter changes the value for every later reader in the process.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.api;

import android.content.Context;

/** Settings of the pattern dialog: allowed wrong inputs, dialog transition (0-3), texts hidden, colours. */
public class PatternDesign {
    private static PatternDesign instance;
    /**
     * Five wrong tries by default; PatternAuthView locks once the verifier's failure count reaches
     * this value.
     */
    private int maxWrongCnt = 5;
    private int dialogAnimationStyle = -1;
    private boolean hideRegistTitle;
    private boolean hideAuthTitle;
    private boolean hideContent;

    public static synchronized PatternDesign getInstance(Context context) {
        // The context argument is not used; the first call creates the only instance.
        if (instance == null) instance = new PatternDesign();
        return instance;
    }

    public int getMaxWrongCnt() { return maxWrongCnt; }

    public void setMaxWrongCnt(int v) { maxWrongCnt = v; }

    public int getDialogAnimationStyle() { return dialogAnimationStyle; }

    public void setDialogAnimationStyle(int v) { dialogAnimationStyle = v; }

    public boolean isHideRegistTitle() { return hideRegistTitle; }

    public void setHideRegistTitle(boolean v) { hideRegistTitle = v; }

    public boolean isHideAuthTitle() { return hideAuthTitle; }

    public void setHideAuthTitle(boolean v) { hideAuthTitle = v; }

    public boolean isHideContent() { return hideContent; }

    public void setHideContent(boolean v) { hideContent = v; }

    /**
     * The colours are fixed strings, and no setter exists to change them.
     */
    public String getPointColor() { return "#FF9E9E9E"; }

    public String getSelPointColor() { return "#FF424242"; }

    public String getLineColor() { return "#FF424242"; }
}
