/*
 * Animator listener that sets the dot's animator field back to null when the animation ends, so
 * the dot no longer holds a finished animator.
 */
package com.priretec.lockmodule.patternlock;

import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ClearAnimationListener extends AnimatorListenerAdapter {
    final PatternView view;
    final PatternDot dot;
    ClearAnimationListener(PatternView view, PatternDot dot) {
        this.view = view;
        this.dot = dot;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        dot.animator = null;
    }
}
