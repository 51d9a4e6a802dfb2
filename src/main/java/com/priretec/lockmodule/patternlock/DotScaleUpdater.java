/*
 * Moves a dot's scale, horizontal offset and radius linearly from their start values to their end
 * values as the animator's fraction advances, then redraws the view.
 */
package com.priretec.lockmodule.patternlock;

import com.priretec.onepass.motp.authnr.pattern.ui.patternlock.PatternView;
import android.animation.ValueAnimator;

class DotScaleUpdater implements ValueAnimator.AnimatorUpdateListener {

    final PatternView view;
    final PatternDot dot;
    final float fromScale;
    final float toScale;
    final float fromX;
    final float toX;
    final float fromRadius;
    final float toRadius;

    DotScaleUpdater(PatternView view, PatternDot dot, float fromScale, float toScale, float fromX, float toX, float fromRadius, float toRadius) {
        this.view = view;
        this.dot = dot;
        this.fromScale = fromScale;
        this.toScale = toScale;
        this.fromX = fromX;
        this.toX = toX;
        this.fromRadius = fromRadius;
        this.toRadius = toRadius;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        float nowprogress = (float) animation.getAnimatedValue();
        // The progress p weights the end values and 1 - p the start values. With p = 0.25,
        // fromScale 1 and toScale 2 give 1 * 0.75 + 2 * 0.25 = 1.25.
        float startProgress = 1.0f - nowprogress;
        this.dot.scale = (this.fromScale * startProgress) + (this.toScale * nowprogress);
        this.dot.translationX = (this.fromX * startProgress) + (this.toX * nowprogress);
        // fromRadius and toRadius are factors of half the view's dotSize, not absolute sizes. With
        // factors 1 and 0.5 at p = 0.5, the radius is 0.75 of half the dot size.
        this.dot.radius = (this.view.dotSize / 2) * ((this.fromRadius * startProgress) + (this.toRadius * nowprogress));
        this.view.invalidate();
    }
}
