/*
 * Mutable drawing state for one dot, written by the animator listeners and read by the view when
 * it redraws.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

public class PatternDot {

    float radius;
    int alpha;
    int color;
    float translationX;

    float scale = 1.0f;

    public ValueAnimator animator;
    public float lastX = Float.MIN_VALUE;
    public float lastY = Float.MIN_VALUE;

}
