/*
 * Rescan handler that has the hosting activity replace the result fragment with a fresh scanning
 * fragment; it relies on the fragment still being attached.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

/** Scans again. */
public final class ScanButtonListener implements View.OnClickListener {
    private final UiScanResultFragment fragment;

    public ScanButtonListener(UiScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((UiScanActivity) fragment.getActivity()).startScan();
    }
}
