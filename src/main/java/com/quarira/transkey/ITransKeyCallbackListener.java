package com.quarira.transkey;

/** Told when the input is shorter than the minimum or reaches the maximum length. */
public interface ITransKeyCallbackListener {
	void minTextSizeCallback();

	void maxTextSizeCallback();
}
