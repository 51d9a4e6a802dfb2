/*
 * Delivers a fingerprint error to the helper's callback after the helper's delay and maps the
 * framework code on the way. Both lockout codes become one login-failure code, a user cancel
 * becomes onLockout, and any other code passes through unchanged. It reads helper.callback only
 * when it runs, not when it is built.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.hardware.fingerprint.FingerprintManager;

import com.priretec.onepass.motp.error.SmartOTPError;

class AuthErrorRunnable implements Runnable {
    final FingerprintUiHelper helper;
    final int errorCode;

    AuthErrorRunnable(FingerprintUiHelper fingerprintUiHelper, int errorCode) {
        this.helper = fingerprintUiHelper;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Error codes 7 and 9 are lockouts; they are reported as error 979.
        if (this.errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || this.errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
            helper.callback.onErrorCode(SmartOTPError.ERROR_LOGIN_FAIL);
        } else if (this.errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
            helper.callback.onLockout();
        } else {
            helper.callback.onErrorCode(this.errorCode);
        }
    }
}
