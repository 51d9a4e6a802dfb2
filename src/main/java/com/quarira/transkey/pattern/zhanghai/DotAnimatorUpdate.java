/*
 * Animates one dot of a pattern view along a straight line. On each animator frame it blends the
 * dot's x, y and radius between start and end values by the animated fraction, writes them into
 * the shared dot state and redraws the view.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.ValueAnimator;

class DotAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {

    final PatternView view;
    final DotState state;
    final float startX;
    final float endX;

    final float startY;
    final float endY;
    final float startRadius;
    final float endRadius;

    DotAnimatorUpdate(PatternView view, DotState dotState, float startX, float endX, float startY, float endY, float startRadius, float endRadius) {
        this.view = view;
        this.state = dotState;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values. A fraction of 0 gives the start values and 1
        // gives the end values; 0.25 gives x = 0.75 * startX + 0.25 * endX.
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        this.state.x = (this.startX * (1.0f - value)) + (this.endX * value);
        this.state.y = (this.startY * (1.0f - value)) + (this.endY * value);
        // The radii are scale factors applied to half the view's dot size. dotSize / 2 is integer
        // division, so a dotSize of 25 gives a base of 12.
        this.state.radius = (((float) (this.view.dotSize / 2)) * ((this.startRadius * (1.0f - value)) + (value * this.endRadius)));
        this.view.invalidate();
    }
}
