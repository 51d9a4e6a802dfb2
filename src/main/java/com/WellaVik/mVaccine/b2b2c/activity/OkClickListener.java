/*
 * Dialog button handler that calls BackgroundScan.showResultLog on its owner; RetryClickListener
 * makes the same call, so both buttons lead to the same screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Background-scan dialog, OK: opens the result log. */
public final class OkClickListener implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public OkClickListener(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackgroundScan.showResultLog(owner);
    }
}
