/*
 * Runs the deferred step of a pattern-lock timer. It reads timer.type to choose between resetting
 * the view, reporting a locked result and checking the drawn pattern. Whatever the type, it then
 * marks the view's timer idle and calls timer.clearPattern.
 */
package com.priretec.lockmodule.view;

/** The timer's action: 0 clears the pattern for a new input, 4 ends with the lock result, 5 checks the pattern. */
class PatternTimerTask implements Runnable {
    final PatternTimer timer;

    PatternTimerTask(PatternTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        PatternAuthView view = timer.view;
        switch (timer.type) {
            case 0:
                view.resetPattern();
                break;
            case 4:
                // Input is switched off before the callback, so the view takes no more pattern
                // input once the lock result is reported.
                view.patternView.setInputEnabled(false);
                // The result listener is optional; without one, this branch only disables input.
                if (view.iAuthenViewResult != null)
                    view.iAuthenViewResult.AuthenResult(false, view.viewMode, view.nWrongCnt, timer.extras);
                break;
            case 5:
                view.setPatternDetected();
                break;
            default:
                break;
        }
        // Reached after every branch, unknown types included, so isTimerStarted is cleared
        // whatever the type was.
        view.isTimerStarted = false;
        timer.clearPattern();
    }
}
