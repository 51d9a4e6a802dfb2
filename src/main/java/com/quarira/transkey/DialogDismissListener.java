/*
 * Button listener for an alert dialog: whichever button is pressed, it only dismisses the dialog
 * and makes no call on the stored TransKeyView.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final TransKeyView view;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    DialogDismissListener(TransKeyView transKeyView) {
        this.view = transKeyView;
    }
}
