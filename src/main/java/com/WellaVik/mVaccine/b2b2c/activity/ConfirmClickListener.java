/*
 * Dialog button handler whose only effect is the static BackgroundScan.requestAbort call on its
 * owner; the dialog itself is left untouched here.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Error dialog 1200, confirm. */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public ConfirmClickListener(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackgroundScan.requestAbort(owner);
    }
}
