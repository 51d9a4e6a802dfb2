/*
 * Handler callback tied to one AuthnrPincodeActivity: message 1 finishes that activity's keypad
 * controller, when one is present.
 */
package com.priretec.onepass.motp.authnr.pincode.ui;

import android.os.Handler;
import android.os.Message;

/** Fires when all PIN digits are entered (message 1): the keypad is closed and its cipher text delivered (done). */
class PasscodeCallback implements Handler.Callback {
    private final AuthnrPincodeActivity activity;

    PasscodeCallback(AuthnrPincodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1 && activity.keypadCtrl != null) activity.keypadCtrl.done();
        // Returns true for every message, so messages with other what values are consumed without
        // action.
        return true;
    }
}
