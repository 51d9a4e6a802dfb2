package com.quarira.transkey;

import android.content.Intent;

/** Receives the keypad result: the mTK_* extras of the finished or cancelled input. */
public interface ITransKeyActionListener {
	void done(Intent intent);

	void cancel(Intent intent);
}
