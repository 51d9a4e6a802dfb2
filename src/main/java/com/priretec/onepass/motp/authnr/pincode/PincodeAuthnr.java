/*
 * Configures the passcode authenticator for PINs: type 16384 and the PIN activity's class name are
 * passed to PasscodeAuthnr, which does the work.
 */
package com.priretec.onepass.motp.authnr.pincode;

import android.content.Context;

import com.priretec.onepass.motp.authnr.passcode.PasscodeAuthnr;

/**
 * PIN authenticator (type 16384): AuthnrPincodeActivity; a registered PIN is kept as a KeyDeriver verifier,
 * as the passcode is.
 */
public class PincodeAuthnr extends PasscodeAuthnr {
    public PincodeAuthnr(String siteId, Context context) {
        super(siteId, context, 16384, "com.priretec.onepass.motp.authnr.pincode.ui.AuthnrPincodeActivity");
    }
}
