/*
 * Stop-button handler that checks the task's AsyncTask status: a finished task only closes the
 * screen, and a running one is stopped.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.os.AsyncTask;
import android.view.View;

/** The stop button: stops a running scan; once the scan is over, closes the screen with its result. */
public final class ScanClickListener implements View.OnClickListener {
    private final UiScanTask task;

    public ScanClickListener(UiScanTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        if (task.getStatus() == AsyncTask.Status.FINISHED) {
            task.scanFragment.getActivity().finish();
            return;
        }
        // The state and the scanner are stopped first; the 804 stop event is then run directly on
        // the click's thread rather than posted.
        task.scanState = task.stateCancelled;
        if (task.scanner != null) task.scanner.pause();
        UiScanTask.createRunnable(task, 804, "").run();
    }
}
