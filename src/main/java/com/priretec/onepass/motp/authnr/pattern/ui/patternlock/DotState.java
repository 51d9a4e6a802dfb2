/*
 * Per-dot drawing state: the running animator, last position, scale (starting at 1) and animated
 * values.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.animation.ValueAnimator;

public class DotState {

	public ValueAnimator animator;
	public float lastX;
	public float lastY;

	int row;
	int column;
	float scale;
	float fromValue;
	float animatedValue;

	public DotState() {
		scale = 1.0f;
		// Float.MIN_VALUE is the smallest positive float, not the most negative value.
		lastX = Float.MIN_VALUE;
		lastY = Float.MIN_VALUE;
	}
}
