/*
 * Receives events from the pattern lock widget and turns them into status reports,
 * pending-countdown changes and state updates on the PatternAuthView it was built with. Starting a
 * pattern cancels any countdown held in the static PatternAuthView.activeCountdown and marks the
 * view busy. Progress stores the current cell list and either marks the pattern detected at once
 * or schedules that after a one-second delay.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.view;

import com.priretec.onepass.motp.api.SmartOTPManager;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternCell;
import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternListener;
import com.priretec.onepass.motp.data.SvcInfo;

import java.util.List;

class PatternAuthListener implements PatternListener {
    final PatternAuthView view;

    PatternAuthListener(PatternAuthView view) {
        this.view = view;
    }

    @Override // com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternListener
    public void onPatternStarted() {
        this.view.listener.onStatus(7, "", this.view.requestId);
        // cancel only removes the pending task; the field still refers to the cancelled countdown
        // afterwards.
        if (PatternAuthView.activeCountdown != null) {
            PatternAuthView.activeCountdown.cancel();
        }
        if (this.view.needsReset) {
            this.view.needsReset = false;
        }
        this.view.busy = true;
    }

    @Override // com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternListener
    public void onPatternCleared() {
    }

    @Override // com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternListener
    public void onPatternDetected(List<PatternCell> pattern) {
        // Only the last cell of the list is used; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        PatternCell pc = pattern.get(pattern.size() - 1);
        String sPat = "";
        // Picks the text for one of the nine cells by row and column; a row or column outside 0 to
        // 2 leaves sPat empty, and the wrapped text is still sent with status 4.
        switch (pc.getRow()) {
            case 0:
                switch (pc.getColumn()) {
                    case 0:
                        sPat = SmartOTPManager.decodeText("");
                        break;
                    case 1:
                        sPat = SvcInfo.decodeString("");
                        break;
                    case 2:
                        sPat = SmartOTPManager.decodeText("");
                        break;
                }
                break;
            case 1:
                switch (pc.getColumn()) {
                    case 0:
                        sPat = SvcInfo.decodeString("");
                        break;
                    case 1:
                        sPat = SmartOTPManager.decodeText("");
                        break;
                    case 2:
                        sPat = SvcInfo.decodeString("");
                        break;
                }
                break;
            case 2:
                switch (pc.getColumn()) {
                    case 0:
                        sPat = SmartOTPManager.decodeText("");
                        break;
                    case 1:
                        sPat = SvcInfo.decodeString("");
                        break;
                    case 2:
                        sPat = SmartOTPManager.decodeText("");
                        break;
                }
                break;
        }
        String sPat2 = SvcInfo.decodeString("") + sPat + SmartOTPManager.decodeText("");
        this.view.listener.onStatus(4, sPat2, this.view.requestId);
    }

    @Override // com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternListener
    public void onPatternProgress(List<PatternCell> pattern) {
        // The widget's list object is stored as is, not copied.
        this.view.pattern = pattern;
        // A size of 0 also takes this branch; only a single-cell pattern counts as too short.
        if (this.view.pattern.size() != 1) {
            this.view.setPatternDetected();
        } else {
            this.view.listener.onStatus(2, this.view.messages.getTooShortMessage(), this.view.requestId);
            // For a one-cell pattern the too-short status goes out now, and 1000 ms later the task
            // runs action 5, which calls setPatternDetected; no secret is passed, so nothing is
            // copied.
            PatternAuthView.activeCountdown = new PatternCountdown(this.view, 1000L, 1000L, 5, null);
            PatternAuthView.activeCountdown.start();
        }
    }
}
