package com.dalleria.oms.asm.utility;

abstract class Base64Coder {
    // Encoder/decoder state

    public byte[] output;
    public int outputLength; // valid bytes in output


    public abstract boolean process(byte[] input, int off, int len, boolean finish);

    public abstract int maxOutputSize(int len);
}
