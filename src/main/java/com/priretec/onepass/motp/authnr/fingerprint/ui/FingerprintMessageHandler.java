/*
 * Runs the inactivity timer's two commands on the thread whose looper it was created on.
 * CancelTimeoutTask posts what 0 when the timeout expires, and that cancels the current signal.
 * what 1, sent on each fingerprint event, restarts the timer. Any other value is ignored.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.motp.authnr.pattern.ui.widget.PatternCrypto;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.crypto.Sha1Digest;

class FingerprintMessageHandler extends Handler {
    final FingerprintUiHelper helper;

    FingerprintMessageHandler(FingerprintUiHelper fingerprintUiHelper) {
        this.helper = fingerprintUiHelper;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Logger2.trace("FingerprintUiHelper", Sha1Digest.unscramble(""), PatternCrypto.unmaskString(""));
        Logger2.debug("FingerprintUiHelper", Sha1Digest.unscramble(""), PatternCrypto.unmaskString("") + message.what);
        if (message.what == 0) {
            if (this.helper.cancellationSignal != null) {
                // The cancelled flag is not set here, so an error the framework reports for this
                // cancel goes through onAuthenticationError's normal path to the callback.
                this.helper.cancellationSignal.cancel();
            }
        } else if (message.what == 1) {
            this.helper.startCancelTimer();
        }
        Logger2.trace("FingerprintUiHelper", Sha1Digest.unscramble(""), PatternCrypto.unmaskString(""));
    }
}
