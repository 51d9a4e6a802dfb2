/*
 * Fingerprint variant of ActivityAuthnr, type 2, built on the older FingerprintManager. The intent
 * carries mode and receiver to the fingerprint screen. It counts as enabled only when the hardware
 * is present and at least one fingerprint is enrolled.
 */
package com.priretec.onepass.motp.authnr.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.motp.authnr.ActivityAuthnr;
import com.priretec.onepass.motp.authnr.fingerprint.ui.AuthnrBiometricFingerprintAcitivity;

/** Fingerprint authenticator (type 2): AuthnrBiometricFingerprintAcitivity (FingerprintManager in a FingerprintDialog). */
public class FingerprintAuthnr extends ActivityAuthnr {
    public FingerprintAuthnr(String siteId, Context context) {
        // Type 2 is also BiometricAuthnr's type, so registering either one marks the site enrolled
        // for both.
        super(siteId, context, 2);
    }

    @Override
    protected Intent createIntent(int mode, int maxTry, ResultReceiver receiver) {
        Intent intent = new Intent(context, AuthnrBiometricFingerprintAcitivity.class);
        intent.putExtra(AuthnrBiometricFingerprintAcitivity.EXTRA_MODE, mode);
        intent.putExtra(AuthnrBiometricFingerprintAcitivity.EXTRA_RECEIVER, receiver);
        return intent;
    }

    @Override
    public boolean isEnabled(Bundle options) {
        FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // Stops at a missing service before the hardware and enrollment checks run.
        return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
    }
}
