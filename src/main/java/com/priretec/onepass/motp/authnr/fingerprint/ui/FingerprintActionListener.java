/*
 * Declares four outcome callbacks: success, an error code, lockout and dismissal.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

public interface FingerprintActionListener {
    void onSuccess();

    void onErrorCode(int code);

    void onLockout();

    void onDismiss();
}
