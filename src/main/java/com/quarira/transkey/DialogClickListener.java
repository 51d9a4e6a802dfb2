package com.quarira.transkey;

import android.view.View;

/**
 * Callback that receives a {@link TransKeyDialog} together with a {@link View}.
 */
public interface DialogClickListener {
	/**
	 * @param dialog The {@link TransKeyDialog} concerned.
	 * @param v The {@link View} concerned.
	 */
	void onDialogClick(TransKeyDialog dialog, View v);
}
