/*
 * Boxed Byte constants shared by TLV code. NO_NONCE and DEFAULT_KIND both hold 1, so only the name
 * tells which field a value belongs to.
 */
package com.priretec.fido.core.common;

public class TagRules {

	// TlvMessage flag: 1 = no extension allowed, 2 = extension (nonce hash) required
	public static final Byte NO_NONCE = 1;
	public static final Byte HAS_NONCE = 2;

	// TlvPacket kind: authentication mode of a registration assertion
	public static final Byte DEFAULT_KIND = 1;
}
