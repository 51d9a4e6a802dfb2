/*
 * Process-wide holder for an optional ISmartOTPValidator that code checking new PINs can fetch; it
 * is created lazily and starts with no validator.
 */
package com.priretec.onepass.motp.authnr.pincode;

import com.priretec.onepass.motp.callback.ISmartOTPValidator;

/** PIN settings of the app: an optional own validator of a new PIN (null = accept). */
public class OtpManager {
    private static OtpManager instance;
    private ISmartOTPValidator validator;

    public static synchronized OtpManager getInstance() {
        if (instance == null) instance = new OtpManager();
        return instance;
    }

    public ISmartOTPValidator getValidator() { return validator; }

    public void setValidator(ISmartOTPValidator v) { validator = v; }
}
