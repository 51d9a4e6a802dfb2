/*
 * View click handler that delegates to ResultLogActivity.cureApp, the same call the cure dialog's
 * confirm button makes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

/** Result log, cure button. */
public final class CureClickListener implements View.OnClickListener {
    private final ResultLogActivity owner;

    public CureClickListener(ResultLogActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.cureApp();
    }
}
