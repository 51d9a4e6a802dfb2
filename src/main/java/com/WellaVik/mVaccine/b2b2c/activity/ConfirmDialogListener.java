/*
 * Dialog button handler that hands the click straight to the result-log activity's cureApp,
 * whatever the button index, without dismissing the dialog.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Cure dialog, yes. */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private final ResultLogActivity owner;

    public ConfirmDialogListener(ResultLogActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.cureApp();
    }
}
