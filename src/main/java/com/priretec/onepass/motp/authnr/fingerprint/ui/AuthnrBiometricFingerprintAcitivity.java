/*
 * Opens a FingerprintDialog with itself as callback, maps the dialog's outcomes to one code for
 * the ResultReceiver from its intent, then finishes. Success and dismiss both send 0, lockout and
 * cancel send -1, and errors pass their code. The sent flag makes the first outcome the only one
 * reported.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

/** Fingerprint screen: shows FingerprintDialog and answers 0 (recognised), -1 (cancelled) or an error code. */
public class AuthnrBiometricFingerprintAcitivity extends Activity implements FingerprintUiCallback {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_RECEIVER = "receiver";

    private ResultReceiver receiver;
    private FingerprintDialog dialog;
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
        dialog = new FingerprintDialog(this, this);
        dialog.show();
    }

    private void send(int code) {
        if (!sent && receiver != null) receiver.send(code, new Bundle());
        sent = true;
        finish();
    }

    /** Cancel button of an alert shown over this screen. */
    void handleDialogClick() {
        send(-1);
    }

    @Override
    public void onErrorCode(int code) {
        // The dialog's code is forwarded unchanged, for example the 987 the dialog reports when
        // its helper finds fingerprint unavailable.
        send(code);
    }

    @Override
    public void onSuccess() {
        send(0);
    }

    @Override
    public void onLockout() {
        send(-1);
    }

    @Override
    public void onDismiss() {
        send(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!sent) {
            // Closes a dialog that is still showing before reporting -1; because of sent, only one
            // result reaches the receiver whichever call comes first.
            if (dialog != null && dialog.isShowing()) dialog.cancel();
            send(-1);
        }
    }
}
