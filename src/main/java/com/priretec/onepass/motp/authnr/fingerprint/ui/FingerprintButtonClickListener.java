/*
 * Cancels the owning fingerprint dialog when the view this listener is attached to is clicked.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.view.View;

/** 지문인식 취소 버튼 클릭 */
class FingerprintButtonClickListener implements View.OnClickListener{
    final FingerprintDialog owner;

    FingerprintButtonClickListener(FingerprintDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.cancel();
    }
}
