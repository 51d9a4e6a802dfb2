/*
 * A plain AlertDialog.Builder subtype with no extra behaviour.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.app.AlertDialog;
import android.content.Context;

/** The SDK's dialogs (an AlertDialog.Builder). */
public class OPAlertDialogBuilder extends AlertDialog.Builder {
    public OPAlertDialogBuilder(Context context) {
        super(context);
    }
}
