/*
 * When run, calls onDismiss on the helper's callback to dismiss the fingerprint prompt.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

/** 콜백을 호출하는 Runnable */
class FingerprintHideRunnable implements Runnable {
    final FingerprintUiHelper owner;

    FingerprintHideRunnable(FingerprintUiHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onDismiss();
    }
}
