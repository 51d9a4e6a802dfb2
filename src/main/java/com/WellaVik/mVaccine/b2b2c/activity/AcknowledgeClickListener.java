/*
 * Dialog button handler that ignores which button was pressed and asks its BackgroundScan owner to
 * abort through the static requestAbort call.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Error dialog 1220, acknowledge. */
public final class AcknowledgeClickListener implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public AcknowledgeClickListener(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackgroundScan.requestAbort(owner);
    }
}
