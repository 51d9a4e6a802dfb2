/*
 * Dialog button handler that dismisses the dialog first, then records result 1100 on the owner and
 * finishes it, the same ending as the single-mode cancel button.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Cure dialog, no: ends as cancelled. */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    private final ResultLogActivity owner;

    public DismissDialogListener(ResultLogActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ResultLogActivity.setResultOf(owner, 1100);
        owner.finish();
    }
}
