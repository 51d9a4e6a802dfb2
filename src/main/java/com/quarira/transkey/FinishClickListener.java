/*
 * Click listener that ends the keypad by calling finishTransKey(true) on its dialog, without
 * playing the button sound first as ActivityFinishListener does.
 */
package com.quarira.transkey;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final TransKeyDialog dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.finishTransKey(true);
    }

    FinishClickListener(TransKeyDialog transKeyDialog) {
        this.dialog = transKeyDialog;
    }
}
