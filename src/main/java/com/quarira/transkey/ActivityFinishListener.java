/*
 * Closes the keypad when its view is clicked: if the activity has a dialog, it plays only the
 * button sound and then calls finishTransKey(true); without a dialog the click does nothing.
 */
package com.quarira.transkey;

import android.view.View;

class ActivityFinishListener implements View.OnClickListener {
    final TransKeyActivity activity;

    @Override
    // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.activity.dialog != null) {
            this.activity.dialog.playBtnEffectOnlyResSound();
            this.activity.dialog.finishTransKey(true);
        }
    }

    ActivityFinishListener(TransKeyActivity transKeyActivity) {
        this.activity = transKeyActivity;
    }
}
