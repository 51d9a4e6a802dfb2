/*
 * Drives one pattern session. start wires a fresh PatternProcessor to an AuthMessageHandler on
 * this view and resets the grid. Drawn cells reach PatternAuthCallback as lockmodule PatternCell
 * lists, and setPatternDetected sends long enough patterns to the processor. The result methods
 * update the wrong count, tell the AuthenListener and the PatternManager's listener, and decide
 * whether to clear the grid for another try. start must run before any pattern completes, since
 * the processor and the listener are null until then.
 */
package com.priretec.lockmodule.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.FrameLayout;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.AuthenListener;
import com.priretec.lockmodule.core.PatternProcessor;
import com.priretec.lockmodule.core.PatternUtility;
import com.priretec.lockmodule.patternlock.PatternCell;
import com.priretec.lockmodule.patternlock.PatternEncoder;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern lock view of pt_default_pattern_auth / pt_default_pattern_regist: a PatternView whose drawn pattern is sent
 * through PatternProcessor (the bio server) to be registered (viewMode 4), checked (1) or changed (3); the replies come
 * back to AuthMessageHandler, the app hears AuthenListener and the PatternManager's PatternResultListener.
 */
public class PatternAuthView extends FrameLayout {
    public static final int MODE_AUTH = 1;
    public static final int MODE_CHANGE = 3;
    public static final int MODE_REGIST = 4;
    /**
     * Shorter patterns are refused locally: three cells give the retry message and no server call.
     */
    static final int MIN_CELLS = 4;

    /**
     * Static, so one value is shared by every PatternAuthView.
     */
    static PatternTimer timer;

    boolean isPatternInputed;
    /**
     * Failed authentications in this view; start and resetPattern keep it, and resultChange
     * overwrites it.
     */
    int nWrongCnt;
    int nPatternCnt;
    PatternTimer mClearTimer;
    boolean isTimerStarted;
    /**
     * resetPattern replaces this list rather than clearing it, so a list taken earlier from
     * getPattern keeps its cells.
     */
    List<PatternCell> pattern = new ArrayList<>();
    final PatternView patternView;
    final PatternDesign patternDesign = PatternDesign.getInstance();
    final PatternUiHelper patternUiHelper;
    final PatternManager lockManager = PatternManager.getInstance();
    AuthenListener iAuthenViewResult;
    int viewMode = MODE_AUTH;
    private String userId;
    private String serviceId;
    private PatternProcessor processor;

    public PatternAuthView(Context context) {
        this(context, null);
    }

    public PatternAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        patternUiHelper = new PatternUiHelper(context, this);
        patternView = new PatternView(context);
        addView(patternView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final PatternAuthCallback callback = new PatternAuthCallback(this);
        // The library's PatternCell is written out in full because the import already binds the
        // simple name to lockmodule's PatternCell.
        patternView.setPatternListener(new com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternListener() {
            public void onPatternStarted() { callback.onPatternStart(); }

            public void onPatternProgress(List<com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternCell> p) { callback.onPatternProgress(toCells(p)); }

            public void onPatternDetected(List<com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternCell> p) { callback.onPatternDetected(toCells(p)); }

            public void onPatternCleared() { callback.onPatternCleared(); }
        });
    }

    private static List<PatternCell> toCells(List<com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternCell> cells) {
        // A new list on each call; an empty input gives an empty list.
        List<PatternCell> out = new ArrayList<>();
        for (com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternCell c : cells)
            out.add(PatternCell.of(c.getRow(), c.getColumn()));
        return out;
    }

    /** Starts a session: mode MODE_REGIST / MODE_AUTH / MODE_CHANGE for the user and service, results to listener. */
    public void start(int mode, String userId, String serviceId, AuthenListener listener) {
        this.viewMode = mode;
        this.userId = userId;
        this.serviceId = serviceId;
        this.iAuthenViewResult = listener;
        // Each start creates a new processor with its replies routed to a handler on this view; it
        // must exist before the first pattern is sent.
        this.processor = new PatternProcessor(getContext());
        this.processor.setResultHandler(new AuthMessageHandler(this));
        resetPattern();
        // Code 0 carries the title; listener must not be null, as it is used here at once.
        listener.AuthenMessage(0, patternUiHelper.getTitleMessage(), nWrongCnt);
    }

    public boolean isPatternInputed() {
        return isPatternInputed;
    }

    public List<PatternCell> getPattern() {
        return pattern;
    }

    void resetPattern() {
        patternView.clearPattern();
        // Re-enables the input that setPatternDetected turns off while a request is out.
        patternView.setInputEnabled(true);
        patternView.setEnabled(true);
        isPatternInputed = false;
        pattern = new ArrayList<>();
    }

    /** The drawn pattern is complete: too short ones are refused, others go to the server. */
    void setPatternDetected() {
        if (pattern.size() < MIN_CELLS) {
            iAuthenViewResult.AuthenMessage(1, patternUiHelper.getRetryMessage(), nWrongCnt);
            // Input stays enabled on this path; the timer is replaced each time, and
            // isTimerStarted is set only here.
            mClearTimer = new PatternTimer(this, 1200, 1200, 0, null);
            isTimerStarted = true;
            mClearTimer.start();
            return;
        }
        patternView.setInputEnabled(false);
        String bioData = PatternEncoder.cellsToBase64(pattern);
        byte[] device = PatternUtility.getDeviceIdBytes(getContext());
        String deviceId = device == null ? "" : Base64.encodeToString(device, Base64.NO_WRAP);
        // MODE_AUTH and MODE_CHANGE both go through authenticatePattern, and only MODE_REGIST
        // registers. The device id is standard Base64, or empty when none is available.
        if (viewMode == MODE_REGIST) processor.registPattern(userId, deviceId, serviceId, bioData, 1000);
        else processor.authenticatePattern(userId, deviceId, serviceId, bioData, "", 1001);
    }

    void resultRegistration(boolean success) {
        // Carries kindType 0 and no extras; PatternCustomView closes on success.
        iAuthenViewResult.AuthenResult(success, MODE_REGIST, 0, null);
    }

    void resultAuthentication(boolean success, char[] input, int patternCnt, byte[] e2eData, Bundle extras) {
        // input goes to PatternUtility.wipeChars before anything else, on success and on failure.
        PatternUtility.wipeChars(input);
        if (!success) nWrongCnt++;
        lockManager.setWrongCount(nWrongCnt);
        // kindType carries patternCnt, which PatternCustomView compares with the maximum wrong
        // count.
        iAuthenViewResult.AuthenResult(success, MODE_AUTH, patternCnt, extras);
        // The PatternManager listener gets 1 on success or 99 on failure, with the count narrowed
        // to short.
        if (lockManager.getiAuthenPatternResult() != null)
            lockManager.getiAuthenPatternResult().patternResult(success ? 1 : 99, e2eData, (short) nWrongCnt, extras);
        // Example: with the default maximum of 3, a second failure schedules the clear timer and a
        // third does not.
        if (!success && nWrongCnt < patternDesign.getMaxWrongCnt()) {
            mClearTimer = new PatternTimer(this, 1200, 1200, 0, null);
            mClearTimer.start();
        }
    }

    void resultChange(int count, char[] input, int wrongCount) {
        PatternUtility.wipeChars(input);
        // The given count replaces the local one; PatternManager's copy is not touched here, and
        // the result is always reported as a success.
        nWrongCnt = wrongCount;
        iAuthenViewResult.AuthenResult(true, MODE_CHANGE, count, null);
    }

    void reInputPattern(int errorType) {
        // Shows the retry message with code 1, then clears the grid and enables input again.
        iAuthenViewResult.AuthenMessage(1, patternUiHelper.getRetryMessage(), nWrongCnt);
        resetPattern();
    }

    int getResourceId(String name, String type) {
        // Returns 0 when no resource of that name and type exists in the app's package.
        return getResources().getIdentifier(name, type, getContext().getPackageName());
    }
}
