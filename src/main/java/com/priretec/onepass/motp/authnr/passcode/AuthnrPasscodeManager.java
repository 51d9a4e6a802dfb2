/*
 * Process-wide holder for passcode rules, created lazily by getInstance. It holds a length range
 * of 6 to 16 by default and an optional validator supplied by the app. Setters store values
 * without checks, so nothing stops a minimum above the maximum.
 */
package com.priretec.onepass.motp.authnr.passcode;

import com.priretec.onepass.motp.callback.ISmartOTPValidator;

/** Passcode settings of the app: length limits and an optional own validator (null = the built-in rules). */
public class AuthnrPasscodeManager {
    private static AuthnrPasscodeManager instance;
    private int minLength = 6;
    private int maxLength = 16;
    /**
     * null until the app sets one.
     */
    private ISmartOTPValidator passcodeValidator;

    public static synchronized AuthnrPasscodeManager getInstance() {
        if (instance == null) instance = new AuthnrPasscodeManager();
        return instance;
    }

    public int getMinLength() { return minLength; }

    public void setMinLength(int v) { minLength = v; }

    public int getMaxLength() { return maxLength; }

    public void setMaxLength(int v) { maxLength = v; }

    public ISmartOTPValidator getPasscodeValidator() { return passcodeValidator; }

    public void setPasscodeValidator(ISmartOTPValidator v) { passcodeValidator = v; }
}
