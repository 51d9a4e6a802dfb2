/*
 * Runnable posted with a scan event code and message; on the UI thread it looks up the activity
 * and then updates the progress text, shows a toast, opens a dialog or stops the screen. Dialog
 * buttons come from UiScanTask.createClickListener and later set the task's state.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.AlertDialog;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.priretec.onepass.motp.sdk.R;

/** Acts on a scan event on the UI thread: progress text, root / integrity / remote-control dialogs, stop. */
public final class MessageRunnable implements Runnable {
    private final UiScanTask task;
    private final int code;
    private final String message;

    public MessageRunnable(UiScanTask task, int code, String message) {
        this.task = task;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        UiScanActivity activity = (UiScanActivity) task.scanFragment.getActivity();
        // The event is dropped once the fragment is detached or the screen is closing, because its
        // views may already be gone.
        if (activity == null || activity.isFinishing()) return;
        switch (code) {
            case 800:
            case 802:
                task.progressText.setText(R.string.vaccine_scan_update);
                break;
            case 804:
                // The task is cancelled before the screen ends with the stop code.
                task.cancel(true);
                activity.finishWithResult(code, message);
                break;
            case 95:
                Toast.makeText(activity, activity.getString(R.string.vaccine_toast_rooted, task.rootAppName), Toast.LENGTH_LONG).show();
                // A toast needs no answer, so the state moves to done at once, just as a continue
                // button would set it.
                task.scanState = task.stateDone;
                break;
            case 961:
                // Two buttons: the first continues with stateDone, the second stops the screen
                // with this event's code.
                show(activity, task.warningDialog = UiScanTask.buildDialog(task, activity, "vaccine_scan_title", task.resultText,
                        UiScanTask.createClickListener(task, task.stateDone), UiScanTask.createClickListener(task, code)));
                break;
            case 805:
            case 963:
            case 939498:
                show(activity, task.errorDialog = UiScanTask.buildDialog(task, activity, "vaccine_scan_title",
                        code == 805 ? task.resultText : message, UiScanTask.createClickListener(task, code), null));
                break;
            default:
                if (message != null && !message.isEmpty()) task.progressText.setText(message);
        }
    }

    private static void show(UiScanActivity activity, AlertDialog dialog) {
        if (!activity.isFinishing()) dialog.show();
    }
}
