/*
 * Cure handler that sends one uninstall request for each selected app in a single pass, through
 * the fragment so that the results come back to it.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;

/** Cure: asks to uninstall each selected app; the request code is the app's index in the selection. */
public final class ResultClickListener implements View.OnClickListener {
    private final UiScanResultFragment fragment;

    public ResultClickListener(UiScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < fragment.pendingItems.size(); i++) {
            String pkg = fragment.pendingItems.get(i).get(DBManager.KEY_PACKAGE);
            // Request code i is the app's index in pendingItems at click time; for example, the
            // third selected app comes back with request code 2.
            fragment.startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)), i);
        }
    }
}
