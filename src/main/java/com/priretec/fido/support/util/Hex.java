/*
 * Hex encoding of a byte array is delegated entirely to HexCodec.toLowerHex.
 */
package com.priretec.fido.support.util;

import com.dalleria.oms.auth.utility.crypto.HexCodec;

public class Hex {

	public static String encodeHex(byte[] data) {
		return HexCodec.toLowerHex(data);
	}
}
