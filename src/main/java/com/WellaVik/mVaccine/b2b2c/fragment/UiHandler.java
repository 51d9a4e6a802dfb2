/*
 * Handler bound to the main looper, so updater messages can be sent from any thread and still
 * update the task's progress text.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priretec.onepass.motp.sdk.R;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

/** Shows the updater's progress (SmartMedicUpdaterImpl.MSG_*) in the scan screen. */
public final class UiHandler extends Handler {
    private final UiScanTask task;

    public UiHandler(UiScanTask task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before the progress view exists are ignored.
        if (task.progressText == null) return;
        // Start and progress messages show the updating text; any other message code clears it.
        if (msg.what == SmartMedicUpdaterImpl.MSG_START || msg.what == SmartMedicUpdaterImpl.MSG_PROGRESS)
            task.progressText.setText(R.string.vaccine_scan_update);
        else
            task.progressText.setText("");
    }
}
