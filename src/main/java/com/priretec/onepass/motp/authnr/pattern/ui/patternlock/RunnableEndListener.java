/*
 * Runs the given Runnable when the animation ends. It has no null check, so endAction must not be
 * null.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RunnableEndListener extends AnimatorListenerAdapter {

	final PatternView view;
	final Runnable endAction;

	RunnableEndListener(PatternView view, Runnable endAction) {
		super();
		this.view = view;
		this.endAction = endAction;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		this.endAction.run();
	}
}
