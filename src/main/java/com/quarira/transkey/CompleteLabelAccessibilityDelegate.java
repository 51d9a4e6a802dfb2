/*
 * Accessibility delegate for the keypad's completion label, so that screen readers treat it as
 * focusable text with a custom description rather than as a clickable control.
 */
package com.quarira.transkey;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class CompleteLabelAccessibilityDelegate extends AccessibilityDelegateCompat {
    final SecureKeypad owner;

    CompleteLabelAccessibilityDelegate(SecureKeypad labelOwner) {
        this.owner = labelOwner;
    }

    @Override // androidx.core.view.AccessibilityDelegateCompat
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
        accessibilityNodeInfoCompat.setClassName((CharSequence) null);
        accessibilityNodeInfoCompat.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        accessibilityNodeInfoCompat.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_FOCUS);
        accessibilityNodeInfoCompat.setClickable(false);
        accessibilityNodeInfoCompat.setContentDescription(this.owner.customDummyCompleteLabel);
    }
}
