package com.priretec.onepass.motp.authnr.pincode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.motp.authnr.ActivityAuthnr;
import com.priretec.onepass.motp.authnr.KeyDeriver;
import com.priretec.onepass.motp.error.SmartOTPException;

/**
 * PIN authenticator (type 16384): AuthnrPincodeActivity; a registered PIN is kept as a KeyDeriver verifier.
 * The extras' keys are the ones the screen reads (hidden strings: ""), the receiver last.
 */
public class PincodeAuthnr extends ActivityAuthnr {
    public PincodeAuthnr(String siteId, Context context) {
        super(siteId, context, 16384);
    }

    @Override
    protected Intent createIntent(int mode, int maxTry, ResultReceiver receiver) {
        // by name: the screen needs the TransKey keypad, which this class does not
        Intent intent = new Intent().setClassName(context, "com.priretec.onepass.motp.authnr.pincode.ui.AuthnrPincodeActivity");
        intent.putExtra("", siteId);
        intent.putExtra("", getClass().getSimpleName());
        intent.putExtra("", maxTry);
        intent.putExtra("", mode);
        intent.putExtra("", receiver);
        return intent;
    }

    @Override
    protected boolean onRegistered(Bundle data) {
        byte[] passcode = data == null ? null : data.getByteArray("");
        if (passcode == null) return false;
        try {
            new KeyDeriver(siteId, type, context).store(passcode);
            return true;
        } catch (SmartOTPException e) {
            return false;
        }
    }
}
