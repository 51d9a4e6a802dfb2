/*
 * Finishes the fingerprint dialog once its closing animation ends, and the action fixed at
 * construction picks which callback hears the outcome. Actions 0, 1, 2 and 3 notify onLockout,
 * onDismiss, onErrorCode with the dialog's stored errorCode, and onSuccess. Each of them clears
 * the animation view and cancels the helper's authentication before notifying, then dismisses the
 * dialog. The dialog's animationView, helper and callback may each be null; a null one is skipped.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.view.View;
import android.view.animation.Animation;

import com.priretec.onepass.motp.common.ByteUtil;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.crypto.Sha1Digest;

class DismissAnimationListener implements Animation.AnimationListener {
    final int action;
    final FingerprintDialog fragment;

    DismissAnimationListener(FingerprintDialog fingerprintDialog, int action) {
        this.fragment = fingerprintDialog;
        this.action = action;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null animation counts as ended, so passing null runs the action at once. If the
        // animation says it has not ended, only logging happens and the dialog stays open.
        if (animation == null || animation.hasEnded()) {
            // Any action outside 0 to 3 notifies no one, dismisses nothing and only hides the view
            // below.
            switch (this.action) {
                case 0:
                    if (this.fragment.animationView != null) {
                        this.fragment.animationView.clearAnimation();
                        this.fragment.animationView.setVisibility(View.GONE);
                    }
                    // Cancelling before dismissing sets the helper's cancelled flag, so the
                    // framework's cancellation error is not reported on top of this outcome.
                    if (this.fragment.helper != null) {
                        this.fragment.helper.cancelAuthentication();
                    }
                    if (this.fragment.callback != null) {
                        this.fragment.callback.onLockout();
                    }
                    this.fragment.dismiss();
                    break;
                case 1:
                    if (this.fragment.animationView != null) {
                        this.fragment.animationView.clearAnimation();
                        this.fragment.animationView.setVisibility(View.GONE);
                    }
                    if (this.fragment.helper != null) {
                        this.fragment.helper.cancelAuthentication();
                    }
                    if (this.fragment.callback != null) {
                        this.fragment.callback.onDismiss();
                    }
                    this.fragment.dismiss();
                    break;
                case 2:
                    if (this.fragment.animationView != null) {
                        this.fragment.animationView.clearAnimation();
                        this.fragment.animationView.setVisibility(View.GONE);
                    }
                    if (this.fragment.helper != null) {
                        this.fragment.helper.cancelAuthentication();
                    }
                    if (this.fragment.callback != null) {
                        this.fragment.callback.onErrorCode(this.fragment.errorCode);
                    }
                    this.fragment.dismiss();
                    break;
                // Success leaves the view visible inside its case; the shared step after the
                // switch hides it.
                case 3:
                    if (this.fragment.animationView != null) {
                        this.fragment.animationView.clearAnimation();
                    }
                    if (this.fragment.helper != null) {
                        this.fragment.helper.cancelAuthentication();
                    }
                    if (this.fragment.callback != null) {
                        this.fragment.callback.onSuccess();
                    }
                    this.fragment.dismiss();
                    break;
            }
            // Runs for every action, so the view ends hidden even for an unknown action.
            if (this.fragment.animationView != null) {
                this.fragment.animationView.setVisibility(View.GONE);
            }
            Logger2.trace("FingerprintAuthenticationDialogFragment", ByteUtil.unscramble(""), Sha1Digest.unscramble(""));
            return;
        }
        Logger2.error("FingerprintAuthenticationDialogFragment", ByteUtil.unscramble(""), Sha1Digest.unscramble(""));
        Logger2.trace("FingerprintAuthenticationDialogFragment", ByteUtil.unscramble(""), Sha1Digest.unscramble(""));
    }
}
