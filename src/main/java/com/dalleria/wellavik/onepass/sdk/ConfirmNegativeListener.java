/*
 * Handles the refusal button of the log-upload dialog: it closes the dialog, calls the session's
 * notifyResultHandler, and hands the saved payload to the app under the session's response key,
 * uploading nothing.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.DialogInterface;
import android.os.Bundle;

/** The user refused to send the log: deliver the result as it is. */
class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    private final OnePassMainActivity session;
    private final Bundle payload;

    ConfirmNegativeListener(OnePassMainActivity session, Bundle payload) {
        this.session = session;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        session.notifyResultHandler();
        OnePassManager.ResponseToApp(session.responseKey, payload);
    }
}
