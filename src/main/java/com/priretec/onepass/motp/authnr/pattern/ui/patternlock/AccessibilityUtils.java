package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.view.View;

/**
 * 접근성 지원용
 */
class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /** 접근성 서비스로 안내 문구 전달 */
    public static void announce(View view, CharSequence target) {
        view.announceForAccessibility(target);
    }

}
