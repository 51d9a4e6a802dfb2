/*
 * Runs the pattern steps of one session between PatternView and the dialog's Listener. start picks
 * the mode and a KeyDeriver for the site: mode 1 begins already verified, while modes 2 and 3 must
 * first pass keyDeriver.verify. Each finished stroke reaches setPatternDetected, which refuses
 * short patterns, disables input and routes the encoded bytes either to verification or to the
 * two-entry save. Wrong or mismatched entries show WRONG and start a 1000 ms countdown; on success
 * the bytes go to the Listener and input stays disabled.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.priretec.onepass.motp.authnr.KeyDeriver;
import com.priretec.onepass.motp.authnr.pattern.ui.api.PatternDesign;
import com.priretec.onepass.motp.authnr.pattern.ui.api.PatternMessages;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternCell;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternCodec;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView;
import com.priretec.onepass.motp.error.SmartOTPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pattern of the SmartOTP pattern authenticator (type 128) for one site: mode 1 draws a new pattern twice and keeps
 * its KeyDeriver verifier, 2 checks a drawn pattern against it, 3 checks the old one and then registers a new one.
 * Steps and timings run through PatternAuthListener and PatternCountdown; results go to the Listener.
 */
public class PatternAuthView extends FrameLayout {
    static final int TYPE = 128;
    /**
     * Patterns with fewer than four cells are refused; for example, a three-cell stroke gets the
     * too-short hint and a reset countdown.
     */
    static final int MIN_CELLS = 4;

    /** What the dialog hears: status texts (code 1 message, 2 hint, 4 cell, 7 started) and the final result. */
    public interface Listener {
        void onStatus(int code, String message, int requestId);

        void onComplete(boolean success, byte[] authInfo, int requestId, Bundle extras);
    }

    /**
     * Static, so every instance shares one countdown field; setTimer cancels the countdown it
     * finds there before starting another.
     */
    static PatternCountdown activeCountdown;

    final PatternView patternView;
    final PatternDesign colorConfig;
    final PatternMessages messages;
    Listener listener;
    int requestId;
    /**
     * Set whenever a reset countdown is started, and cleared by resetPattern.
     */
    boolean needsReset;
    /**
     * Cleared when a stroke is handled, and set once the pattern is accepted.
     */
    boolean busy;
    List<PatternCell> pattern = new ArrayList<>();
    byte[] authInfo;
    private int mode = 1;
    private boolean verified;
    private byte[] firstInput;
    private KeyDeriver keyDeriver;

    public PatternAuthView(Context context) {
        this(context, null);
    }

    public PatternAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorConfig = PatternDesign.getInstance(context);
        messages = new PatternMessages(context);
        patternView = new PatternView(context);
        addView(patternView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        patternView.setPatternListener(new PatternAuthListener(this));
    }

    /** Starts mode 1 (register), 2 (auth) or 3 (change) for the site. */
    public void start(int mode, String siteId, int requestId, Listener listener) {
        this.mode = mode;
        this.requestId = requestId;
        this.listener = listener;
        this.keyDeriver = new KeyDeriver(siteId, TYPE, getContext());
        // Only registration skips the check against an existing pattern.
        this.verified = mode == 1;
        this.firstInput = null;
        // Auth and change open with the title, registration with the new-pattern prompt.
        listener.onStatus(1, mode == 2 || mode == 3 ? messages.getTitle() : messages.getNewPatternMessage(), requestId);
    }

    public PatternView getPatternView() {
        return patternView;
    }

    public boolean isBusy() {
        return busy;
    }

    /** Restarts the input after a wrong pattern at once (the reset timer's job). */
    public void setTimer() {
        if (activeCountdown != null) activeCountdown.cancel();
        needsReset = true;
        activeCountdown = new PatternCountdown(this, 0, 0, 0, null);
        activeCountdown.start();
    }

    void resetPattern() {
        needsReset = false;
        // Assigns a fresh list instead of clearing the old one, so any list handed out earlier
        // stays unchanged.
        pattern = new ArrayList<>();
        patternView.clearPattern();
        patternView.setInputEnabled(true);
    }

    private void resetLater() {
        needsReset = true;
        // Marks a pending reset and starts a 1000 ms countdown; this is the delay used after
        // short, wrong or mismatched entries.
        activeCountdown = new PatternCountdown(this, 1000L, 1000L, 0, null);
        activeCountdown.start();
    }

    /** The drawn pattern is complete: too short ones are refused, others checked or kept. */
    void setPatternDetected() {
        busy = false;
        if (pattern.size() < MIN_CELLS) {
            listener.onStatus(2, messages.getTooShortMessage(), requestId);
            resetLater();
            return;
        }
        // Input stays off while the bytes are checked; in this class only resetPattern turns it
        // back on.
        patternView.setInputEnabled(false);
        processPattern(PatternCodec.cellsToBytesDefault(pattern));
    }

    void processPattern(byte[] input) {
        if (!verified) verifyPattern(input);
        else savePattern(input);
    }

    private void verifyPattern(byte[] input) {
        int fails;
        try {
            // The result is a failure count, where 0 means a match. An exception ends the session,
            // with its code placed in the result extras.
            fails = keyDeriver.verify(input, TYPE);
        } catch (SmartOTPException e) {
            Bundle b = new Bundle();
            b.putInt("resultCode", e.getCode());
            listener.onComplete(false, null, requestId, b);
            return;
        }
        if (fails == 0) {
            if (mode == 2) {
                completePattern(input);
                return;
            }
            // In change mode the old pattern has passed, so the next strokes are saved as the new
            // one.
            verified = true;
            listener.onStatus(1, messages.getNewPatternMessage(), requestId);
            resetPattern();
        } else if (fails >= colorConfig.getMaxWrongCnt()) {
            PatternCountdown lock = new PatternCountdown(this, 0, 0, 4, null);
            lock.start();
        } else {
            // Below the limit, the count is shown against the limit, for example "(2/5)", and the
            // grid shows WRONG until the reset.
            listener.onStatus(1, messages.getWrongMessage(fails, colorConfig.getMaxWrongCnt()), requestId);
            patternView.setDisplayMode(com.priretec.onepass.motp.authnr.pattern.ui.patternlock.DisplayMode.WRONG);
            resetLater();
        }
    }

    private void savePattern(byte[] input) {
        if (firstInput == null) {
            // The first entry is held, and the user is asked to draw it again.
            firstInput = input;
            listener.onStatus(1, messages.getConfirmMessage(), requestId);
            resetPattern();
        } else if (Arrays.equals(firstInput, input)) {
            try {
                keyDeriver.store(input);
            } catch (SmartOTPException e) {
                Bundle b = new Bundle();
                b.putInt("resultCode", e.getCode());
                listener.onComplete(false, null, requestId, b);
                return;
            }
            completePattern(input);
        } else {
            // A mismatch discards the first entry, so both draws are needed again.
            firstInput = null;
            listener.onStatus(1, messages.getMismatchMessage(), requestId);
            patternView.setDisplayMode(com.priretec.onepass.motp.authnr.pattern.ui.patternlock.DisplayMode.WRONG);
            resetLater();
        }
    }

    void completePattern(byte[] input) {
        authInfo = input;
        // Setting busy and disabling input keep further strokes from being processed after
        // success.
        busy = true;
        patternView.setInputEnabled(false);
        listener.onComplete(true, authInfo, requestId, null);
    }

    static void access$3700(PatternAuthView view, byte[] input) {
        view.savePattern(input);
    }

    static void access$4900(PatternAuthView view, byte[] input) {
        view.verifyPattern(input);
    }
}
