/*
 * Forwards a click on any dialog button to the fingerprint activity's handleDialogClick. The
 * button index and the dialog are not looked at, so every button behaves the same.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.content.DialogInterface;

import com.priretec.onepass.motp.api.SmartOTPSiteInfoManager;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.PatternOtpGenerator;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final AuthnrBiometricFingerprintAcitivity activity;

    CancelDialogClickListener(AuthnrBiometricFingerprintAcitivity fingerprintAuthenticationActivity) {
        this.activity = fingerprintAuthenticationActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Logger2.debug("", SmartOTPSiteInfoManager.unscramble(""), PatternOtpGenerator.unscramble(""));
        // The activity decides what the click means; this listener only logs and delegates.
        this.activity.handleDialogClick();
    }
}
