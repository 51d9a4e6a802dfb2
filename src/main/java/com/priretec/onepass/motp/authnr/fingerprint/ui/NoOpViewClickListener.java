/*
 * Click handler whose onClick does nothing, so a view given it reacts to no clicks.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.view.View;

class NoOpViewClickListener implements View.OnClickListener {
    final FingerprintDialog dialog;

    NoOpViewClickListener(FingerprintDialog fingerprintDialog) {
        this.dialog = fingerprintDialog;
    }

    @Override
    public void onClick(View view) {
    }
}
