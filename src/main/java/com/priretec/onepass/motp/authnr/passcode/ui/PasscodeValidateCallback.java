/*
 * Passes the app validator's answer back to the passcode screen. On success it writes the new and
 * current passcodes into the given bundle and ends the screen through sendResult with SUCCESS. On
 * error it hands the message and the validator's bundle to the screen's onError.
 */
package com.priretec.onepass.motp.authnr.passcode.ui;

import android.os.Bundle;

import com.priretec.onepass.motp.callback.ISmartOTPPasscodeValidateResultCallback;
import com.priretec.onepass.motp.error.SmartOTPError;

/** The app validator's answer on a changed passcode: success sends result 0 with both buffers, an error is shown. */
class PasscodeValidateCallback implements ISmartOTPPasscodeValidateResultCallback {
    private final AuthnrPasscodeActivity activity;
    /**
     * The bundle filled on success and sent as the screen's result.
     */
    private final Bundle data;
    private final byte[] currentPasscode;
    private final byte[] newPasscode;

    PasscodeValidateCallback(AuthnrPasscodeActivity activity, Bundle data, byte[] currentPasscode, byte[] newPasscode) {
        this.activity = activity;
        this.data = data;
        this.currentPasscode = currentPasscode;
        this.newPasscode = newPasscode;
    }

    @Override
    public void onSuccess(Bundle result) {
        data.putByteArray("", newPasscode);
        data.putByteArray("", currentPasscode);
        // SUCCESS goes with the bundle just filled, which ActivityAuthnr receives as the screen's
        // data.
        activity.sendResult(SmartOTPError.SUCCESS, "", data);
    }

    @Override
    public void onError(String message, Bundle result) {
        activity.onError(message, result);
    }
}
