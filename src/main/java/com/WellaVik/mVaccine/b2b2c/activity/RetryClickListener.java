/*
 * Dialog button handler that ignores the button index and calls BackgroundScan.showResultLog, the
 * same call the OK button of the scan dialog makes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/** Error dialog 1210, retry: opens the result log again. */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public RetryClickListener(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackgroundScan.showResultLog(owner);
    }
}
