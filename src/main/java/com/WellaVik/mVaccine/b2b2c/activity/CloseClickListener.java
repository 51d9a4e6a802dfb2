/*
 * Dialog button handler that passes every click, whatever the button index, to
 * BackgroundScan.requestAbort for its owner and does nothing else.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Error dialog 1260, close. */
public final class CloseClickListener implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public CloseClickListener(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackgroundScan.requestAbort(owner);
    }
}
