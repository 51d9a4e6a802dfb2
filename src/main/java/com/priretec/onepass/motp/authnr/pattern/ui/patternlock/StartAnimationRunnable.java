/*
 * Runnable that starts a dot radius animation when run.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.patternlock;

class StartAnimationRunnable implements Runnable {
    final PatternView view;
    final DotState dot;

    StartAnimationRunnable(PatternView view, DotState state) {

        this.view = view;
        dot = state;
    }

    @Override
    public void run() {
        // The radius goes from half the activated dot size to half the normal dot size, using 192
        // and the view's interpolator, with null as the last argument.
        view.startRadiusAnimation(view.activatedDotSize / 2, view.dotSize / 2, 192L, view.interpolator, dot, null);

    }
}
