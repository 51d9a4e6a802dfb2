/*
 * Copies each animated value into the dot's radius and invalidates the view so that the next draw
 * shows the new size.
 */
package com.priretec.lockmodule.patternlock;

import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView;
import android.animation.ValueAnimator;

/**
 * 도트 반지름에 적용함
 */

class DotRadiusUpdater implements ValueAnimator.AnimatorUpdateListener {

    final PatternView view;
    final PatternDot dot;

    DotRadiusUpdater(PatternView view, PatternDot dot) {
        this.view = view;
        this.dot = dot;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast needs a float-valued animator, such as one from ValueAnimator.ofFloat; any
        // other value type throws ClassCastException.
        this.dot.radius = (Float) valueAnimator.getAnimatedValue();
        this.view.invalidate();
    }
}
