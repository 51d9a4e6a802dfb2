/*
 * Dialog button handler that opens the system app-details settings page for the owner's own
 * package, then asks the owner to abort.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Error dialog 1240: opens the app's settings, then ends. */
public final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    private final BackgroundScan owner;

    public OpenSettingsClickListener(BackgroundScan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + owner.getPackageName())));
        // Abort is requested only after the settings intent has been handed to startActivity, so
        // the owner winds down after the settings page has been requested.
        BackgroundScan.requestAbort(owner);
    }
}
