/*
 * Single shared state between the pattern views and the app. PatternAuthView reports 1 or 99 with
 * the wrong count to the listener and mirrors that count here. PatternCustomView's cancel reports
 * -1 to the same listener.
 */
package com.priretec.lockmodule.api;

import com.priretec.lockmodule.core.PatternResultListener;

/**
 * The pattern lock's manager (the views' lockManager): holds the app's result listener, the local wrong count and
 * whether a result is still to be sent. decode is a hidden-string decoder (returns its argument unchanged).
 */
public class PatternManager {
    private static PatternManager instance;

    /**
     * May be null; both views check it before calling it.
     */
    private PatternResultListener iAuthenPatternResult;
    private int wrongCount;
    private boolean sendResult = true;

    /**
     * Lazily created once; synchronized so that concurrent first calls get one instance.
     */
    public static synchronized PatternManager getInstance() {
        if (instance == null) instance = new PatternManager();
        return instance;
    }

    public PatternResultListener getiAuthenPatternResult() {
        return iAuthenPatternResult;
    }

    public void setiAuthenPatternResult(PatternResultListener listener) {
        this.iAuthenPatternResult = listener;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public boolean isSendResult() {
        return sendResult;
    }

    public void setSendResult(boolean sendResult) {
        this.sendResult = sendResult;
    }

    public static String decode(String s) {
        return s;
    }
}
