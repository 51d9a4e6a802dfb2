/*
 * Dialog button handler that does not close the dialog itself and only asks its BackgroundScan
 * owner to abort through requestAbort.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Error dialog 1250, dismiss. */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public DismissClickListener(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackgroundScan.requestAbort(owner);
    }
}
