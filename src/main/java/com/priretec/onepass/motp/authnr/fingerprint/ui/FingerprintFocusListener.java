/*
 * Keeps the fingerprint icon animating only while the dialog's window has focus, and stops the
 * animation when focus is lost.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.view.ViewTreeObserver;

/** 윈도우 포커스 변경 이벤트 */
class FingerprintFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    final FingerprintDialog owner;

    FingerprintFocusListener(FingerprintDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        // Focus changes that arrive before the helper exists are ignored, so the helper is never
        // dereferenced as null.
        if(owner.fingerprintUiHelper == null) return;

        if( hasFocus == true ) {
            owner.fingerprintUiHelper.startIconAnimation();
        } else {
            owner.fingerprintUiHelper.stopIconAnimation();
        }
    }
}
