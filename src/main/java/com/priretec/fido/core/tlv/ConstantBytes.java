/*
 * DEFAULT_PAYLOAD is one shared zero-length array, which has no elements to change.
 */
package com.priretec.fido.core.tlv;

public class ConstantBytes {

	// default payload of an authenticator info entry; its value is not in the tree, so it is empty
	public static final byte[] DEFAULT_PAYLOAD = new byte[0];
}
