/*
 * Wraps TransKeyView.ReplaceLastCharToAsterisk in a Runnable so that the call can be posted or
 * scheduled.
 */
package com.quarira.transkey;

class ReplaceLastCharRunnable implements Runnable {
    final TransKeyView view;

    @Override
    public void run() {
        this.view.ReplaceLastCharToAsterisk();
    }

    ReplaceLastCharRunnable(TransKeyView transKeyView) {
        this.view = transKeyView;
    }
}
