/*
 * Receives the outcomes that FingerprintUiHelper and AuthErrorRunnable report for a fingerprint
 * attempt.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

public interface FingerprintUiCallback {
    void onErrorCode(int code);
    void onSuccess();
    void onLockout();
    void onDismiss();
}
