/*
 * Dialog button handler that ignores the dialog and the button index and only asks the
 * BackgroundScan owner to abort through requestAbort.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Error dialog 1210, cancel. */
public final class CancelClickListener2 implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public CancelClickListener2(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackgroundScan.requestAbort(owner);
    }
}
