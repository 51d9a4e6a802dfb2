/*
 * Runnable that hides the view's hint with INVISIBLE, which keeps its layout space, unlike GONE.
 */
package com.priretec.lockmodule.view;

import android.view.View;

class HideViewTask implements Runnable {
    final PatternCustomView view;

    HideViewTask(PatternCustomView view) { this.view = view; }

    @Override
    public void run() {
        // hintView 숨김
        this.view.hintView.setVisibility(View.INVISIBLE);
    }
}
