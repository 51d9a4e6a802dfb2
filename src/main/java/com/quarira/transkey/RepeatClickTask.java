package com.quarira.transkey;

import java.util.TimerTask;

// Keeps clicking the view every 100 ms while it stays pressed.
class RepeatClickTask extends TimerTask {
    final RepeatClickView view;

    RepeatClickTask(RepeatClickView repeatView) {
        this.view = repeatView;
    }

    @Override
    public void run() {
        if (this.view.isPressed()) {
            this.view.performClick();
            this.view.postDelayed(this, 100);
        }
    }
}
