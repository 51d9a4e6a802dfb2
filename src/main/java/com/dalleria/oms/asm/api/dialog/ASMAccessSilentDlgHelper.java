/*
 * User verification with no interaction. Every check and reset reports success, and setup answers
 * SETUP_OK at once. Register and authenticate go straight to verified with no PIN. Because pin is
 * null there, a null token from AuthVerifier.createChallenge is reported as internalerror, never
 * verifyfail.
 */
package com.dalleria.oms.asm.api.dialog;

import android.os.Bundle;
import android.os.Handler;

import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

/** Silent authenticator: no user interaction, the UV token is issued at once. */
public class ASMAccessSilentDlgHelper extends LocalUvDlgHelper {

    public ASMAccessSilentDlgHelper(ASMProcessorActivity activity, AuthenticatorDbHelper asmDbhelper, AuthDbHelper authDbHelper, Handler handler) {
        super(activity, asmDbhelper, authDbHelper, handler);
    }

    @Override
    public boolean isEvaluate(Bundle sessionData) {
        return true;
    }

    @Override
    public boolean isEnrollment(Bundle sessionData) {
        return true;
    }

    @Override
    public boolean resetEnrollment(String appID, boolean iskey, Bundle sessionData) {
        return true;
    }

    @Override
    public void openSetupDialog(byte[] aaid, Bundle options, Bundle sessionData) {
        send(SETUP_OK, new Bundle());
    }

    @Override
    public void openRegisterInputDialog(byte[] aaid, Bundle options, Bundle sessionData) {
        // Success goes to stage 5 and failure to stage 3.
        verified(aaid, null, sessionData, REG_OK, REG_FAIL);
    }

    @Override
    public void openAuthenticateInputDialog(byte[] aaid, Bundle options, Bundle sessionData) {
        // Both outcomes go to stage 4, which tells them apart by the flags.
        verified(aaid, null, sessionData, AUTH, AUTH);
    }
}
