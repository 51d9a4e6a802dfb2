/*
 * Mutable holder filled by DerDecoder; its public fields are never validated.
 */
package com.dalleria.mvaccine.crypto;

/** One decoded DER element: headerLength is the header size (readHeader) or the whole element size (value reads). */
public class DerElement {
    public int headerLength;
    public int length;
    public byte[] value;
}
