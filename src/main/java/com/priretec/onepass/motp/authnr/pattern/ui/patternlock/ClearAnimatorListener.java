/*
 * Clears the dot's animator reference when an animation ends. A null animator on the dot then
 * means that no animation is running for it.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ClearAnimatorListener extends AnimatorListenerAdapter {

	final PatternView view;
	final DotState dot;

	ClearAnimatorListener(PatternView view, DotState dot) {
		super();
		this.view = view;
		this.dot = dot;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		this.dot.animator = null;
	}
}
