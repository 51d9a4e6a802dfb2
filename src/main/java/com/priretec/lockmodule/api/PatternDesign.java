/*
 * Process-wide pattern lock settings, reached through getInstance. PatternAuthView compares its
 * wrong count with getMaxWrongCnt. PatternCustomView reads the hide flags once while it is built,
 * so they must be set before a screen is created.
 */
package com.priretec.lockmodule.api;

/** Pattern lock settings: record store mode and the allowed number of wrong inputs. */
public class PatternDesign {
    public static final int MODE_DB = 0;
    public static final int MODE_FILE = 1;

    private static PatternDesign instance;
    /**
     * Defaults to 3; the three hide flags start false.
     */
    private int maxWrongCnt = 3;
    private boolean hideRegistTitle;
    private boolean hideAuthTitle;
    private boolean hideContent;

    /**
     * Created lazily on the first call; synchronized so that two threads cannot each make one.
     */
    public static synchronized PatternDesign getInstance() {
        if (instance == null) instance = new PatternDesign();
        return instance;
    }

    public int getMaxWrongCnt() {
        return maxWrongCnt;
    }

    public void setMaxWrongCnt(int maxWrongCnt) {
        this.maxWrongCnt = maxWrongCnt;
    }

    public boolean isHideRegistTitle() { return hideRegistTitle; }

    public void setHideRegistTitle(boolean hide) { hideRegistTitle = hide; }

    public boolean isHideAuthTitle() { return hideAuthTitle; }

    public void setHideAuthTitle(boolean hide) { hideAuthTitle = hide; }

    public boolean isHideContent() { return hideContent; }

    public void setHideContent(boolean hide) { hideContent = hide; }
}
