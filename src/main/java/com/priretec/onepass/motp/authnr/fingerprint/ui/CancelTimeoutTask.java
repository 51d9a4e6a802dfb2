/*
 * Fires on the Timer's background thread when the inactivity timeout runs out.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import java.util.TimerTask;

class CancelTimeoutTask extends TimerTask {
    final FingerprintUiHelper helper;

    CancelTimeoutTask(FingerprintUiHelper fingerprintUiHelper) {
        this.helper = fingerprintUiHelper;
    }

    @Override
    public void run() {
        // Message 0 makes the handler cancel the signal on its own looper thread instead of the
        // timer thread.
        this.helper.messageHandler.sendEmptyMessage(0);
    }
}
