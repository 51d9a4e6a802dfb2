/*
 * Builds and sends a spoken accessibility announcement for the parent's pattern view when it runs,
 * but only while both accessibility and touch exploration are enabled. It reaches all state
 * through the DelayedAction that posts it: the view's accessibility manager, the view's reusable
 * event, its options, and its title and content views. The event is typed as an announcement and
 * stamped with this class and the app package. The title text, then the content text, is appended
 * unless the matching option hides it, and the event is then sent.
 */
package com.priretec.lockmodule.view;

import android.view.accessibility.AccessibilityEvent;

import com.priretec.lockmodule.model.PatternRecord;
import com.priretec.lockmodule.patternlock.PatternEncoder;
import com.dalleria.common.logger.OnePassLogger;

// 내부 딜레이 콜백을 위한 AccessibilityAnnouncer 생성
class AccessibilityAnnouncer implements Runnable {
    final DelayedAction parent;

    AccessibilityAnnouncer(DelayedAction parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Both checks must pass, so with accessibility on but touch exploration off nothing is
        // announced.
        if (this.parent.view.accessibilityManager.isEnabled() && this.parent.view.accessibilityManager.isTouchExplorationEnabled()) {
            OnePassLogger.i(PatternRecord.decode(""),
                    PatternEncoder.decode(""),
                    PatternRecord.decode(""));

            this.parent.view.accessibilityEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            this.parent.view.accessibilityEvent.setClassName(getClass().getName());
            this.parent.view.accessibilityEvent.setPackageName(this.parent.view.getContext().getPackageName());
            // Registration mode checks the registration-title flag and every other mode checks the
            // authentication-title flag. The content flag is the same in both branches.
            if (this.parent.view.viewMode == PatternAuthView.MODE_REGIST) {
                if (!this.parent.view.options.isHideRegistTitle()) {
                    this.parent.view.accessibilityEvent.getText().add(String.valueOf(this.parent.view.titleView.getText()));
                }

                if (!this.parent.view.options.isHideContent()) {
                    this.parent.view.accessibilityEvent.getText().add(String.valueOf(this.parent.view.contentView.getText()));
                }

            } else {
                if (!this.parent.view.options.isHideAuthTitle()) {
                    this.parent.view.accessibilityEvent.getText().add(String.valueOf(this.parent.view.titleView.getText()));
                }

                if (!this.parent.view.options.isHideContent()) {
                    this.parent.view.accessibilityEvent.getText().add(String.valueOf(this.parent.view.contentView.getText()));
                }

            }

            // The event is the view's shared field rather than a new object, so what it carries is
            // whatever text has been added to it by the time of sending.
            this.parent.view.accessibilityManager.sendAccessibilityEvent(this.parent.view.accessibilityEvent);
        }
    }
}
