/*
 * Shows a platform BiometricPrompt as soon as it is created, sends exactly one result code to the
 * ResultReceiver from the intent, then finishes. The negative button, a user cancel and leaving
 * the screen all become -1, and other prompt errors pass their own code. send and onPause share
 * the sent flag, so a callback arriving after pause sends nothing more.
 */
package com.priretec.onepass.motp.authnr.biometric.ui;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.priretec.onepass.motp.sdk.R;

/** BiometricPrompt screen: answers 0 (recognised), -1 (cancelled) or the prompt's error code through the receiver. */
public class AuthnrBiometricActivity extends Activity {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_RECEIVER = "receiver";

    final Handler handler = new Handler(Looper.getMainLooper());
    private ResultReceiver receiver;
    /**
     * Lets onPause stop a prompt that is still running.
     */
    private final CancellationSignal cancel = new CancellationSignal();
    /**
     * Set by the first send, which keeps the receiver from getting a second result.
     */
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                .setTitle(getString(R.string.finger_title))
                .setNegativeButton(getString(R.string.pat_close), new MainThreadExecutor(this), (d, w) -> send(-1))
                .build();
        prompt.authenticate(cancel, new MainThreadExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                send(0);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A user cancel is folded into -1, so callers see the same code as for the
                // negative button.
                send(errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED ? -1 : errorCode);
            }
        });
    }

    void send(int code) {
        // A missing receiver still finishes the screen; only the send is skipped.
        if (!sent && receiver != null) receiver.send(code, new Bundle());
        sent = true;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving before any result cancels the prompt and reports -1, so the caller is never left
        // waiting.
        if (!sent) {
            cancel.cancel();
            send(-1);
        }
    }
}
