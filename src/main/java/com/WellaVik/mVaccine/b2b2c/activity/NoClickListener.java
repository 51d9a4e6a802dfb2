/*
 * Dialog button handler that ignores the button index and only calls BackgroundScan.requestAbort,
 * so the owner stops without opening the result log.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Background-scan dialog, No: ends without the result log. */
public final class NoClickListener implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public NoClickListener(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackgroundScan.requestAbort(owner);
    }
}
