/*
 * Dialog button handler that writes its outcome into the scan task's shared scanState field, which
 * the running task reads.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

/** A scan dialog's button: 1 (stateDone) lets the scan go on, any other code stops it and ends the screen with it. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final UiScanTask task;
    private final int resultCode;

    public DialogClickListener(UiScanTask task, int resultCode) {
        this.task = task;
        this.resultCode = resultCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The continue button is recognised by its code equalling stateDone, so it has to be built
        // with that value as its code, as MessageRunnable does.
        if (resultCode == task.stateDone) {
            task.scanState = task.stateDone;
            return;
        }
        task.scanState = task.stateCancelled;
        UiScanActivity activity = (UiScanActivity) task.scanFragment.getActivity();
        // If the fragment is already detached the task is still marked cancelled, but the screen
        // is not finished and no result is set.
        if (activity != null) activity.finishWithResult(resultCode, task.resultText);
    }
}
