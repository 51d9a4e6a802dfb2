/*
 * Template for background work with a main-thread callback. Subclasses supply doWork, updateGUI
 * and doHandleMsg, and StartWork can show a blocking dialog before the worker thread starts.
 */
package com.quarira.transkey.cmvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs doWork() on a background thread; messages sent to handler reach updateGUI() and doHandleMsg() on the
 * main thread. With modalDlg a progress dialog blocks the screen until the first message arrives.
 */
public abstract class BaseWorkHandler {
	protected final Context context;
	private ProgressDialog progress;
	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only the first message dismisses the dialog; later messages find it null.
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			updateGUI();
			doHandleMsg(msg);
		}
	};

	public BaseWorkHandler(Context context) {
		this.context = context;
	}

	public abstract void doWork();

	public abstract void updateGUI();

	public abstract void doHandleMsg(Message msg);

	public void StartWork(boolean modalDlg) {
		if (modalDlg) {
			// Showing a dialog needs the main thread, so StartWork with modalDlg must be called
			// there. doWork must post at least one message, or the uncancelable dialog stays on
			// screen.
			progress = new ProgressDialog(context);
			progress.setCancelable(false);
			progress.show();
		}
		new Thread(this::doWork).start();
	}
}
