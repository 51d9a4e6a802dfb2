/*
 * Passcode variant of ActivityAuthnr. It starts its screen by class name, passing the site id, its
 * class name, the try limit, the mode and the receiver as extras. After a successful register or
 * change, it turns the returned passcode bytes into a KeyDeriver verifier keyed by site and type.
 * A subclass reuses the same flow with another type and screen.
 */
package com.priretec.onepass.motp.authnr.passcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.motp.authnr.ActivityAuthnr;
import com.priretec.onepass.motp.authnr.KeyDeriver;
import com.priretec.onepass.motp.error.SmartOTPException;

/**
 * Passcode authenticator (type 4): AuthnrPasscodeActivity; a registered passcode is kept as a KeyDeriver verifier.
 * The extras' keys are the ones the screen reads (hidden strings: ""), the receiver last.
 */
public class PasscodeAuthnr extends ActivityAuthnr {
    /**
     * Fully qualified class name of the screen to start.
     */
    private final String screen;

    public PasscodeAuthnr(String siteId, Context context) {
        this(siteId, context, 4, "com.priretec.onepass.motp.authnr.passcode.ui.AuthnrPasscodeActivity");
    }

    /** Another authenticator of the same kind (a PIN): its type and its screen's class name. */
    protected PasscodeAuthnr(String siteId, Context context, int type, String screen) {
        super(siteId, context, type);
        this.screen = screen;
    }

    @Override
    protected Intent createIntent(int mode, int maxTry, ResultReceiver receiver) {
        // by name: the screen needs the TransKey keypad, which this class does not
        Intent intent = new Intent().setClassName(context, screen);
        intent.putExtra("", siteId);
        // Simple name of the runtime class, so a subclass sends its own name.
        intent.putExtra("", getClass().getSimpleName());
        intent.putExtra("", maxTry);
        intent.putExtra("", mode);
        intent.putExtra("", receiver);
        return intent;
    }

    @Override
    protected boolean onRegistered(Bundle data) {
        // A null bundle or a missing array counts as a refusal, which ActivityAuthnr turns into
        // ERROR_EXCEPTION with no registry entry.
        byte[] passcode = data == null ? null : data.getByteArray("");
        if (passcode == null) return false;
        try {
            // Uses this instance's type, so a subclass's PIN is stored under its own key.
            new KeyDeriver(siteId, type, context).store(passcode);
            return true;
        } catch (SmartOTPException e) {
            // A failed derivation is also a refusal; the exception is not passed on.
            return false;
        }
    }
}
