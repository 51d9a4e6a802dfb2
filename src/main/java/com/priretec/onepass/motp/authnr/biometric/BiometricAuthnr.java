/*
 * Biometric variant of ActivityAuthnr registered as type 2. Its intent carries only mode and
 * receiver, so the try limit is not passed on. Availability is asked of the platform
 * BiometricManager for strong biometrics.
 */
package com.priretec.onepass.motp.authnr.biometric;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.motp.authnr.ActivityAuthnr;
import com.priretec.onepass.motp.authnr.biometric.ui.AuthnrBiometricActivity;

/** Biometric authenticator (type 2 through BiometricPrompt): AuthnrBiometricActivity. */
public class BiometricAuthnr extends ActivityAuthnr {
    public BiometricAuthnr(String siteId, Context context) {
        // Type 2 is also FingerprintAuthnr's type, so both read and write the same AccountRegistry
        // entry for a site.
        super(siteId, context, 2);
    }

    @Override
    protected Intent createIntent(int mode, int maxTry, ResultReceiver receiver) {
        Intent intent = new Intent(context, AuthnrBiometricActivity.class);
        intent.putExtra(AuthnrBiometricActivity.EXTRA_MODE, mode);
        intent.putExtra(AuthnrBiometricActivity.EXTRA_RECEIVER, receiver);
        return intent;
    }

    @Override
    public boolean isEnabled(Bundle options) {
        BiometricManager bm = context.getSystemService(BiometricManager.class);
        // False when the service is missing or canAuthenticate reports anything but success, for
        // example when no strong biometric is enrolled.
        return bm != null && bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
