/*
 * Select-all handler for the result list: pendingItems is cleared and then refilled from
 * scanResults, so it never holds duplicates, and unchecking leaves it empty.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CompoundButton;

/** "Select all" of the scan result. */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final UiScanResultFragment fragment;
    private final ResultAdapter adapter;

    public CheckChangeListener(UiScanResultFragment fragment, ResultAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        fragment.pendingItems.clear();
        if (checked) fragment.pendingItems.addAll(fragment.scanResults);
        // The refresh makes every row re-read pendingItems, so each row's check box follows the
        // new selection.
        adapter.notifyDataSetChanged();
    }
}
