/*
 * Process-wide provider of the PIN screen's layout id and help texts, plus a Bundle of keypad
 * extras that stays null until set.
 */
package com.priretec.onepass.motp.authnr.pincode.ui.config;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.motp.sdk.R;

/** Layout, help texts and secure-keypad extras of the PIN screen. */
public class PasscodeConfig {
    private static PasscodeConfig instance;
    private final Context context;
    private Bundle keypadExtras;

    private PasscodeConfig(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized PasscodeConfig getInstance(Context context) {
        // Only the first caller's context is used.
        if (instance == null) instance = new PasscodeConfig(context);
        return instance;
    }

    public int getLayoutResId() { return R.layout.pin_custom_ctrlview_reg; }

    public String getPasscodeHelpText() { return context.getString(R.string.pin_help_text); }

    public String getConfirmHelpText() { return context.getString(R.string.pin_confirm_text); }

    public Bundle getKeypadExtras() { return keypadExtras; }

    /**
     * The Bundle is stored as given and shared by every later reader.
     */
    public void setKeypadExtras(Bundle extras) { keypadExtras = extras; }
}
