package com.priretec.onepass.motp.callback;

/** The app's own passcode rule check; it answers through the callback. */
public interface ISmartOTPValidator {
    void onValidate(byte[] passcode, ISmartOTPPasscodeValidateResultCallback callback);
}
