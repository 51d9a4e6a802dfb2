/*
 * Runs one delayed step of the pattern screen: it reads the action code stored in its
 * PatternCountdown, calls the matching method on the countdown's PatternAuthView, then wipes the
 * countdown's secret copy. The countdown's Handler posts it, so it runs on the thread whose Looper
 * that Handler uses.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.view;

import android.graphics.Color;

import com.priretec.onepass.motp.api.SmartOTPAuthManager;
import com.priretec.onepass.motp.authnr.pattern.ui.widget.PatternCrypto;
import com.priretec.onepass.motp.common.Logger2;

class PatternActionTask implements Runnable {
    final PatternCountdown countdown;

    PatternActionTask(PatternCountdown countdown) {
        this.countdown = countdown;
    }

    @Override // java.lang.Runnable
    public void run() {
        Logger2.trace("PatternAuthView", SmartOTPAuthManager.decodeText(""), PatternCrypto.unmaskString(""));
        Logger2.debug("PatternAuthView", SmartOTPAuthManager.decodeText(""), PatternCrypto.unmaskString("") + this.countdown.action);
        // Action codes: 0 resets only when needsReset is set, 3 does nothing, and 6 shares its
        // branch with default, so any code outside 0 to 8 also sends status 2 to the listener.
        switch (this.countdown.action) {
            case 0:
                if (this.countdown.view.needsReset) {
                    this.countdown.view.resetPattern();
                    this.countdown.view.busy = false;
                    // Restores the dot, circle and path colors from colorConfig; Color.parseColor
                    // throws IllegalArgumentException if a configured value is not a color it can
                    // parse.
                    this.countdown.view.patternView.setDotColor(Color.parseColor(this.countdown.view.colorConfig.getPointColor()));
                    this.countdown.view.patternView.setCircleColor(Color.parseColor(this.countdown.view.colorConfig.getSelPointColor()));
                    this.countdown.view.patternView.setPathColor(Color.parseColor(this.countdown.view.colorConfig.getLineColor()));
                    this.countdown.view.patternView.setEnabled(true);
                    break;
                }
                break;
            case 1:
                this.countdown.view.processPattern(this.countdown.secret);
                break;
            case 2:
                PatternAuthView.access$3700(this.countdown.view, this.countdown.secret);
                break;
            case 3:
                break;
            case 4:
                this.countdown.view.busy = true;
                this.countdown.view.patternView.setInputEnabled(false);
                // Reports a failed completion with the bundle set through setResultBundle, then
                // clears the countdown's reference to that bundle.
                this.countdown.view.listener.onComplete(false, this.countdown.view.authInfo, this.countdown.view.requestId, this.countdown.resultBundle);
                this.countdown.resultBundle = null;
                break;
            case 5:
                this.countdown.view.setPatternDetected();
                break;
            case 6:
            default:
                this.countdown.view.listener.onStatus(2, SmartOTPAuthManager.decodeText(""), this.countdown.view.requestId);
                break;
            case 7:
                PatternAuthView.access$4900(this.countdown.view, this.countdown.secret);
                break;
            case 8:
                this.countdown.view.completePattern(this.countdown.secret);
                break;
        }
        // Runs after every branch, including 3 and the no-reset case of 0, so the secret copy is
        // wiped whichever action ran.
        this.countdown.wipeSecret();
        Logger2.debug("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPAuthManager.decodeText("") + this.countdown.action);
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPAuthManager.decodeText(""));
    }
}
