/*
 * Result-log button handler that branches on the owner's mode: in single mode it sets result 1100
 * and finishes at once, otherwise it first asks whether to cure.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

/** Result log, cancel button: like menu item 11. */
public final class CancelClickListener implements View.OnClickListener {
    private final ResultLogActivity owner;

    public CancelClickListener(ResultLogActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (ResultLogActivity.isSingleModeOf(owner)) {
            ResultLogActivity.setResultOf(owner, 1100);
            owner.finish();
        } else {
            owner.showIsCureDialog();
        }
    }
}
