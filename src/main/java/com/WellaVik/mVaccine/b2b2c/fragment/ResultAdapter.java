/*
 * Adapter over the fragment's scanResults that binds label and verdict and keeps each row's check
 * box in step with the fragment's pendingItems list, which the cure button later reads.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.priretec.onepass.motp.sdk.R;

import java.util.Map;

/** Rows of the scan result: app label, verdict and a check box that puts the app in the removal list. */
public final class ResultAdapter extends BaseAdapter {
    private final UiScanResultFragment fragment;

    public ResultAdapter(UiScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccine_result_row, parent, false);
        final Map<String, String> row = fragment.scanResults.get(position);
        ((TextView) view.findViewById(R.id.vaccine_row_label)).setText(row.get(DBManager.KEY_LABEL));
        ((TextView) view.findViewById(R.id.vaccine_row_verdict)).setText(row.get(DBManager.KEY_VERDICT));
        CheckBox check = view.findViewById(R.id.vaccine_row_check);
        // The old listener is cleared before setChecked, or a recycled row's listener would add or
        // remove the previous row's map.
        check.setOnCheckedChangeListener(null);
        // contains compares maps by equality, so two rows with equal contents count as one
        // selection.
        check.setChecked(fragment.pendingItems.contains(row));
        check.setOnCheckedChangeListener((button, checked) -> {
            // The contains check stops the same map from being listed twice when its box is
            // checked again.
            if (checked && !fragment.pendingItems.contains(row)) fragment.pendingItems.add(row);
            if (!checked) fragment.pendingItems.remove(row);
        });
        return view;
    }
}
