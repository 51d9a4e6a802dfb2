/*
 * Cancels the owning fingerprint dialog when its attached view is clicked, the same action as the
 * button listener.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import android.view.View;

/** 버튼 클릭 시 취소 처리 */
class FingerprintLinkClickListener implements View.OnClickListener {
    final FingerprintDialog owner;

    FingerprintLinkClickListener(FingerprintDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.cancel();
    }
}
