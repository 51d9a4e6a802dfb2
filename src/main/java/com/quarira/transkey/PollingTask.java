package com.quarira.transkey;

// Runs the target's update every 500 ms while it is running.
class PollingTask implements Runnable {
    final PeriodicUpdater target;

    PollingTask(PeriodicUpdater updater) {
        this.target = updater;
    }

    @Override
    public void run() {
        this.target.update();
        if (this.target.running) {
            this.target.handler.postDelayed(this, 500);
        }
    }
}
