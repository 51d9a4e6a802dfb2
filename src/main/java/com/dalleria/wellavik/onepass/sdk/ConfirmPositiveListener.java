/*
 * Handles the agree button of the log-upload dialog: it dismisses the dialog and starts the upload
 * through the shared logger manager. LogUploadCallback then delivers the payload.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.DialogInterface;
import android.os.Bundle;

/** The user agreed to send the log: upload it, then deliver the result. */
class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    private final OnePassMainActivity session;
    private final Bundle payload;

    ConfirmPositiveListener(OnePassMainActivity session, Bundle payload) {
        this.session = session;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Delivery is left to LogUploadCallback, so the app hears nothing until the upload reports
        // back.
        OnePassMainActivity.loggerManager.sendLogFileWhihServer(new LogUploadCallback(session, payload));
    }
}
