/*
 * Schedules one PatternActionTask on an Android Handler: the constructor records an action code
 * and a private copy of an optional secret, start posts the task after the given interval, and
 * cancel removes it if it has not run yet. The task reads action, secret and resultBundle from
 * this object and calls wipeSecret when it finishes.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.view;

import android.os.Bundle;
import android.os.Handler;

import com.priretec.onepass.motp.api.SmartOTPManager;
import com.priretec.onepass.motp.authnr.pattern.ui.widget.PatternCrypto;
import com.priretec.onepass.motp.common.Logger2;

import java.util.Arrays;

class PatternCountdown {
    final PatternAuthView view;
    /**
     * Code chosen by the caller and switched on in PatternActionTask, for example 5 for the
     * too-short delay set by PatternAuthListener.
     */
    int action;
    byte[] secret;
    String text;
    Bundle bundle;
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * countdown; on a thread without a Looper the constructor throws a RuntimeException.
     */
    Handler handler;
    Bundle resultBundle;
    Runnable tick;
    long interval;

    /**
     * Static access point for the private setText.
     */
    static void access$3900(PatternCountdown countdown, String text) {
        countdown.setText(text);
    }

    PatternCountdown(PatternAuthView view, long millisInFuture, long countDownInterval, int action, byte[] secret) {
        this.view = view;
        this.action = 0;
        this.secret = null;
        this.text = null;
        this.bundle = null;
        this.handler = new Handler();
        this.resultBundle = null;
        this.tick = new PatternActionTask(this);
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
        Logger2.debug("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText("") + action);
        this.interval = countDownInterval;
        this.action = action;
        // Copies the caller's array, so wiping later clears only this copy and leaves the caller's
        // bytes unchanged; a null secret leaves the field null.
        if (secret != null) {
            this.secret = Arrays.copyOf(secret, secret.length);
        }
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
    }

    private void setText(String text) {
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
        this.text = text;
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
    }

    private void setBundle(Bundle bundle) {
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
        this.bundle = bundle;
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
    }

    public void setResultBundle(Bundle b) {
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
        this.resultBundle = b;
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
    }

    final void wipeSecret() {
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
        PatternCrypto.wipeBytes(this.secret);
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
    }

    /**
     * Removes only pending posts of this countdown's own task; the secret is wiped only by a run
     * of the task.
     */
    final void cancel() {
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
        if (this.handler != null) {
            this.handler.removeCallbacks(this.tick);
        }
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
    }

    final void start() {
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
        // Each call posts the task once more, so calling start twice makes it run twice.
        this.handler.postDelayed(this.tick, this.interval);
        Logger2.trace("PatternAuthView", PatternCrypto.unmaskString(""), SmartOTPManager.decodeText(""));
    }
}
