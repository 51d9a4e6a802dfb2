/*
 * Fragment that inflates the progress layout and, once its views exist, builds a UiScanTask around
 * them and starts it; when destroyed, it cancels the task.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.motp.sdk.R;

/** Shows the progress of a scan and runs it (UiScanTask). */
public final class UiScanningFragment extends Fragment {
    public String logTag = "UiScanningFragment";
    public UiScanTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.vaccine_scanning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // The task is built in onViewCreated because it needs the progress and icon views; a new
        // task starts each time the view is created.
        task = new UiScanTask(this, (TextView) view.findViewById(R.id.vaccine_scan_progress),
                (ImageView) view.findViewById(R.id.vaccine_scan_icon), (ImageView) view.findViewById(R.id.vaccine_scan_state));
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
            // Only a running state is switched to cancelled, so a done or already-cancelled
            // outcome is kept.
            if (task.scanState == task.stateRunning) task.scanState = task.stateCancelled;
        }
    }
}
