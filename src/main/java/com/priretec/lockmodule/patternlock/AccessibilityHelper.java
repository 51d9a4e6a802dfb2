/*
 * Static wrapper that makes a view speak an announcement through the platform accessibility
 * service; the class cannot be instantiated.
 */
package com.priretec.lockmodule.patternlock;

import android.view.View;

/**
 * 접근성 지원 관련
 */

class AccessibilityHelper {

    private AccessibilityHelper() {
    }

    public static void announce(View view, CharSequence announcement) {
        view.announceForAccessibility(announcement);
    }

}
