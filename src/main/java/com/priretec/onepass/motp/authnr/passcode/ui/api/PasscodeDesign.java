/*
 * Process-wide holder of the passcode screen's look. It provides layout ids and label and hint
 * strings read from resources, plus a Bundle of secure-keypad extras that callers set and read
 * back.
 */
package com.priretec.onepass.motp.authnr.passcode.ui.api;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.motp.sdk.R;

/** Layouts, texts and secure-keypad extras of the passcode screen. The decoders return their argument unchanged. */
public class PasscodeDesign {
    private static PasscodeDesign instance;
    private final Context context;
    private Bundle mtkParams;

    private PasscodeDesign(Context context) {
        // Keeping the application context instead of the given Activity lets the singleton outlive
        // any one screen without holding on to it.
        this.context = context.getApplicationContext();
    }

    public static synchronized PasscodeDesign getInstance(Context context) {
        // The first caller's context is the one kept; contexts passed on later calls are ignored.
        if (instance == null) instance = new PasscodeDesign(context);
        return instance;
    }

    /**
     * Registration, authentication and change all return this same layout id.
     */
    public int getRegLayoutResID() { return R.layout.activity_motp_passcode; }

    public int getAuthLayoutResID() { return R.layout.activity_motp_passcode; }

    public int getChangeLayoutResID() { return R.layout.activity_motp_passcode; }

    public String getPassCodeLabelMessage() { return context.getString(R.string.passcode_label); }

    public String getPassCodeHintMessage() { return context.getString(R.string.passcode_hint); }

    public String getPassCodeNewLabelMessage() { return context.getString(R.string.passcode_new_label); }

    public String getPassCodeReNewLabelMessage() { return context.getString(R.string.passcode_renew_label); }

    public String getPassCodeReNewHintMessage() { return context.getString(R.string.passcode_renew_hint); }

    /**
     * Null until setMTKParams is called; the Bundle is stored and returned as given, so every
     * reader shares the same object.
     */
    public Bundle getMTKParams() { return mtkParams; }

    public void setMTKParams(Bundle params) { mtkParams = params; }

    public static String decodeLabel(String s) { return s; }

    public static String decodeString(String s) { return s; }

    public static String transform(String s) { return s; }

    public static String unscramble(String s) { return s; }
}
