/*
 * Single hook with no arguments that implementers run on completion.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.widget;

public interface Callback {

	public void onComplete();
}
