/*
 * On each animation frame, copies the animator's value into the dot and redraws the view so the
 * new value is drawn.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.animation.ValueAnimator;

class DotUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final PatternView view;
	final DotState dot;

	DotUpdateListener(PatternView view, DotState dot) {

		this.view = view;
		this.dot = dot;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The cast assumes the animator yields Float values, as an ofFloat animator does. Any
		// other type throws ClassCastException.
		this.dot.animatedValue = (Float) animation.getAnimatedValue();
		this.view.invalidate();
	}
}
