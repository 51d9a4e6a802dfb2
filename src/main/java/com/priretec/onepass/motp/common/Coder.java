package com.priretec.onepass.motp.common;

/** Base of the streaming encoders: output buffer and the number of valid bytes in it. */
abstract class Coder {
    public byte[] output;
    public int outputLength;

    public abstract boolean process(byte[] input, int offset, int len, boolean finish);

    public abstract int getOutputSize(int len);
}
