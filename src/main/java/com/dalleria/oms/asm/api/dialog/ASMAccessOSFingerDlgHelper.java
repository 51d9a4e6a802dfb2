/*
 * Verifies the user with the Android fingerprint sensor and reports the outcome through
 * LocalUvDlgHelper's messages. isEvaluate needs sensor hardware, and isEnrollment needs at least
 * one enrolled finger. Both are false when no context is set. Setup only checks enrollment.
 * Register and authenticate both run verify, which starts FingerprintManager.authenticate. On
 * success it calls verified with no PIN so a UV token is issued; on an error it sends a usercancel
 * or verifyfail flag to the failure stage.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

/** User verification with the fingerprint sensor of the OS (FingerprintManager). */
public class ASMAccessOSFingerDlgHelper extends LocalUvDlgHelper {

    public ASMAccessOSFingerDlgHelper(ASMProcessorActivity activity, AuthenticatorDbHelper asmDbhelper, AuthDbHelper authDbHelper, Handler handler) {
        super(activity, asmDbhelper, authDbHelper, handler);
    }

    /**
     * Null when no context is set, so every check below fails instead of throwing.
     */
    private FingerprintManager manager() {
        return m_context == null ? null : (FingerprintManager) m_context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @Override
    public boolean isEvaluate(Bundle sessionData) {
        FingerprintManager fm = manager();
        // Checks sensor hardware only; enrolled fingers are checked separately by isEnrollment.
        return fm != null && fm.isHardwareDetected();
    }

    @Override
    public boolean isEnrollment(Bundle sessionData) {
        FingerprintManager fm = manager();
        return fm != null && fm.hasEnrolledFingerprints();
    }

    /** Fingerprints are kept by the OS: the ASM holds nothing to reset. */
    @Override
    public boolean resetEnrollment(String appID, boolean iskey, Bundle sessionData) {
        return true;
    }

    /** Fingerprints are enrolled in the OS settings; the setup only checks that one exists. */
    @Override
    public void openSetupDialog(byte[] aaid, Bundle options, Bundle sessionData) {
        // With no finger enrolled the answer is REG_FAIL with internalerror, because nothing can
        // be enrolled from this helper.
        if (isEnrollment(sessionData)) {
            send(SETUP_OK, new Bundle());
        } else {
            fail(REG_FAIL, "internalerror");
        }
    }

    @Override
    public void openRegisterInputDialog(byte[] aaid, Bundle options, Bundle sessionData) {
        verify(aaid, sessionData, REG_OK, REG_FAIL);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] aaid, Bundle options, Bundle sessionData) {
        // Success and failure both go to stage 4, which tells them apart by the flags.
        verify(aaid, sessionData, AUTH, AUTH);
    }

    private void verify(final byte[] aaid, final Bundle sessionData, final int okWhat, final int failWhat) {
        FingerprintManager fm = manager();
        // Without a context there is no FingerprintManager, so the failure is reported at once.
        if (fm == null) {
            fail(failWhat, "internalerror");
            return;
        }
        // Passes no crypto object, default flags and a null handler, so callbacks arrive on the
        // main looper.
        fm.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // pin is null here, so a failed token issue is reported as internalerror.
                verified(aaid, null, sessionData, okWhat, failWhat);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Only system or user cancellation counts as usercancel; lockout and every other
                // error code become verifyfail. An unrecognised finger calls
                // onAuthenticationFailed, which is not overridden, so the scan keeps waiting.
                boolean cancel = errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED;
                fail(failWhat, cancel ? "usercancel" : "verifyfail");
            }
        }, null);
    }
}
