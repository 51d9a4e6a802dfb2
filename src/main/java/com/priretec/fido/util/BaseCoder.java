/*
 * The base for the Base64 coders: process fills buffer, and callers read count as the number of
 * bytes written.
 */
package com.priretec.fido.util;

abstract class BaseCoder {
	public byte buffer[];
	public int count;
	
	public BaseCoder() {
	}
	
	public abstract boolean process(byte[] input, int offset, int len, boolean finish);

	public abstract int estimateOutputSize(int input);
}
