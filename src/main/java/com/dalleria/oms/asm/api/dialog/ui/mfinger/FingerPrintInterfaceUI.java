/*
 * Static accessors for fingerprint dialog colours, texts and icon resource ids. Each one forwards
 * to the matching getter of the FingerprintDesign instance for the given context. Nothing is
 * cached here: every call fetches the instance again, so a change to the design shows on the next
 * call. getFingerPrintInterfaceErrStr ignores msgId and returns the system text unchanged.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.content.Context;

import com.priretec.onepass.motp.authnr.fingerprint.ui.api.FingerprintDesign;

/** Colours, texts and icons of the OMS fingerprint dialog: the same design as the motp fingerprint dialog. */
public class FingerPrintInterfaceUI {

    /**
     * The context is handed to FingerprintDesign.getInstance on every call.
     */
    private static FingerprintDesign design(Context context) {
        return FingerprintDesign.getInstance(context);
    }

    public static int GetTitleColor(Context context) { return design(context).getTitleColor(); }

    public static String GetTitleStr(Context context) { return design(context).getTitleText(); }

    /**
     * The fail title and fail hint come from separate getters from the normal title and hint.
     */
    public static String GetTitleStrFail(Context context) { return design(context).getFailTitleText(); }

    public static int GetHintColor(Context context) { return design(context).getHintColor(); }

    public static String GetHintStr(Context context) { return design(context).getHintText(); }

    public static String GetHintStrFail(Context context) { return design(context).getFailHintText(); }

    public static int GetSuccessColor(Context context) { return design(context).getSuccessTextColor(); }

    public static String GetSuccessStr(Context context) { return design(context).getSuccessText(); }

    public static int GetFailColor(Context context) { return design(context).getFailColor(); }

    public static String GetFailStr(Context context) { return design(context).getFailText(); }

    /**
     * Icon getters return resource ids, not drawables; callers resolve them against their own
     * resources.
     */
    public static int GetHintIconResId(Context context) { return design(context).getHintImgResId(); }

    public static int GetSuccessIconResId(Context context) { return design(context).getSucccesImgResId(); }

    public static int GetFailIconResId(Context context) { return design(context).getFailImgResId(); }

    public static int GetOverTryIconResId(Context context) { return design(context).getOverTryImgResId(); }

    /** Text for a FingerprintManager error/help code: the system's own text. */
    public static String getFingerPrintInterfaceErrStr(int msgId, String systemText) { return systemText; }
}
