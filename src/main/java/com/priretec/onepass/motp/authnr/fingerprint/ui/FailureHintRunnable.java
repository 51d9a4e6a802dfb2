/*
 * When run, switches the fingerprint prompt to its failure look. It sets the hint icon, then the
 * hint and title texts and their colors, all read from the owner's design settings.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui;

import com.priretec.onepass.motp.authnr.pattern.ui.widget.PatternCrypto;
import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.crypto.Sha1Digest;

/** 지문인식 실패 메세지 */
class FailureHintRunnable implements Runnable {
    /**
     * The helper whose icon, hint view, title view and design this runnable reads and updates.
     */
    final FingerprintUiHelper owner;

    FailureHintRunnable(FingerprintUiHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger2.debug(CLASS_NAME, Sha1Digest.unscramble(""), PatternCrypto.unmaskString(""));

        owner.showIcon( owner.design.getHintImgResId() );		// 힌트 이미지
        owner.hintView.setTextColor( owner.design.getFailHintColor() );
        owner.hintView.setText( owner.design.getFailHintText() );
        owner.titleView.setTextColor( owner.design.getFailTitleColor() );
        owner.titleView.setText( owner.design.getFailTitleText() );

        Logger2.debug(CLASS_NAME, Sha1Digest.unscramble(""), PatternCrypto.unmaskString(""));
    }

    private static String CLASS_NAME = "FingerprintUiHelper";
}
