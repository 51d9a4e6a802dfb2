/*
 * Runnable that carries a scan outcome to the hosting activity's setFragment, looking the activity
 * up through the task's fragment when it runs rather than when it is built.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

/** Shows a scan result on the UI thread: UiScanActivity.setFragment(code, state, counts). */
public final class ActionRunnable implements Runnable {
    private final UiScanTask task;
    private final int code, state;
    private final int[] counts;

    public ActionRunnable(UiScanTask task, int code, int state, int[] counts) {
        this.task = task;
        this.code = code;
        this.state = state;
        this.counts = counts;
    }

    @Override
    public void run() {
        UiScanActivity activity = (UiScanActivity) task.scanFragment.getActivity();
        // The call is skipped when the fragment is detached or the activity is finishing, so a
        // result that arrives late is dropped.
        if (activity != null && !activity.isFinishing()) activity.setFragment(code, state, counts);
    }
}
