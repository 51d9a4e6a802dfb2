/*
 * Callback interface with one method that receives an int length.
 */
package com.quarira.transkey;

public interface ITransKeyLengthListener {
	void onLengthChanged(int length);
}
