/*
 * Builds its view in onCreate, wires the cancel, popup and focus listeners, and starts
 * FingerprintUiHelper with itself as callback, or reports error 987 at once when fingerprint is
 * unavailable. Every outcome goes through end, which runs only once and hands an action number to
 * DismissAnimationListener. errorCode is set before action 2, so the listener can read it. dismiss
 * releases the helper before the dialog closes.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;

import com.dalleria.onepassauthplus.databinding.FingerprintDialogContainerBinding;

/**
 * Fingerprint dialog (fingerprint_dialog_container): runs FingerprintUiHelper and, when it reports, ends through
 * DismissAnimationListener (action 0 cancel/lockout, 1 dismiss = recognised, 2 error code, 3 success) to its callback.
 */
public class FingerprintDialog extends Dialog implements FingerprintUiCallback {
    View animationView;
    FingerprintUiHelper helper;
    /**
     * Points to the same object as helper once onCreate has run.
     */
    FingerprintUiHelper fingerprintUiHelper;
    final FingerprintUiCallback callback;
    int errorCode;
    private boolean ended;

    public FingerprintDialog(Context context, FingerprintUiCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FingerprintDialogContainerBinding b = FingerprintDialogContainerBinding.inflate(getLayoutInflater());
        setContentView(b.getRoot());
        // Back presses and outside taps cannot close the dialog, so only the wired listeners and
        // callbacks end it.
        setCancelable(false);
        animationView = b.layoutFingerprintIcon;
        b.cancelButton.setOnClickListener(new FingerprintButtonClickListener(this));
        b.layoutPopup.setOnClickListener(new NoOpViewClickListener(this));
        b.getRoot().getViewTreeObserver().addOnWindowFocusChangeListener(new FingerprintFocusListener(this));
        FingerprintManager fm = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        helper = new FingerprintUiHelper(fm, b.fingerprintIcon, b.fingerprintStatus, b.fingerprintDescription, this, getContext());
        fingerprintUiHelper = helper;
        if (helper.isFingerprintAvailable()) helper.startAuthentication(null);
        else onErrorCode(987);
    }

    private void end(int action) {
        // Later outcomes, for example an error arriving after a cancel, are dropped, so the
        // callback hears only the first.
        if (ended) return;
        ended = true;
        // onAnimationEnd is called directly with a null animation, so the listener's closing step
        // runs at once.
        new DismissAnimationListener(this, action).onAnimationEnd(null);
    }

    @Override
    public void cancel() {
        end(0);
    }

    @Override
    public void onLockout() {
        end(0);
    }

    @Override
    public void onDismiss() {
        end(1);
    }

    @Override
    public void onErrorCode(int code) {
        // Set before end so the action-2 path can read the code.
        errorCode = code;
        end(2);
    }

    @Override
    public void onSuccess() {
        end(3);
    }

    @Override
    public void dismiss() {
        // helper is still null if dismiss comes before onCreate.
        if (helper != null) helper.release();
        super.dismiss();
    }
}
