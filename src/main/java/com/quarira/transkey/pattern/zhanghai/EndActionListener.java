/*
 * Runs an optional action when an animation ends; a null action makes the end event do nothing.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class EndActionListener extends AnimatorListenerAdapter {

    final PatternView view;
    final Runnable endAction;

    /**
     * Android's animator also calls this after a cancel.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.endAction != null) {
            this.endAction.run();
        }
    }

    EndActionListener(PatternView view, Runnable endAction) {
        this.view = view;
        this.endAction = endAction;
    }
}
