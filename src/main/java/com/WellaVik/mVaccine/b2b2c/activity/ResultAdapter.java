/*
 * List adapter that binds each map in the given list to one row of a caller-supplied layout,
 * filling a label and a verdict text view. The position doubles as the item id, and the list is
 * held by reference, so the caller's later changes appear once notifyDataSetChanged is called.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.priretec.onepass.motp.sdk.R;

import java.util.ArrayList;
import java.util.Map;

/** Rows of the result log, in the row layout the activity gives: app label and verdict. */
public final class ResultAdapter extends BaseAdapter {
    private final Context context;
    private final ResultLogActivity activity;
    private final int rowLayout;
    private final ArrayList<Map> items;

    public ResultAdapter(Context context, ResultLogActivity activity, int rowLayout, ArrayList<Map> items) {
        this.context = context;
        this.activity = activity;
        this.rowLayout = rowLayout;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; recycled rows are simply refilled
        // below, so every field must be set on each call.
        if (view == null) view = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        Map row = items.get(position);
        TextView label = view.findViewById(R.id.vaccine_row_label), verdict = view.findViewById(R.id.vaccine_row_verdict);
        // Either text view may be missing from the layout; String.valueOf turns a missing key into
        // the text "null" rather than failing.
        if (label != null) label.setText(String.valueOf(row.get(DBManager.KEY_LABEL)));
        if (verdict != null) verdict.setText(String.valueOf(row.get(DBManager.KEY_VERDICT)));
        return view;
    }
}
