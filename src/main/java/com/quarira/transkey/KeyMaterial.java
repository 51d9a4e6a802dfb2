/*
 * Holds a serializable key blob and label, plus four byte arrays that assembleKey joins in order
 * into one 16-byte array.
 */
package com.quarira.transkey;

import com.quarira.transkey.pattern.zhanghai.StringCodec;
import java.io.Serializable;

public class KeyMaterial implements Serializable {
	private static final long serialVersionUID = -4464447683895753100L;
	byte[] keyBlob;
	String label;

	private final byte[] bytesPart1 = StringCodec.decode("").getBytes();
	private final byte[] bytesPart2 = StringCodec.decode("").getBytes();
	private final byte[] bytesPart3 = StringCodec.decode("").getBytes();
	private final byte[] bytesPart4 = StringCodec.decode("").getBytes();
	
	protected byte[] assembleKey()
	{
		byte[] hcKey = new byte[16];
		// Each part gives exactly its first four bytes; a part shorter than four bytes makes
		// arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(bytesPart1, 0, hcKey, 0, 4);
		System.arraycopy(bytesPart2, 0, hcKey, 4, 4);
		System.arraycopy(bytesPart3, 0, hcKey, 8, 4);
		System.arraycopy(bytesPart4, 0, hcKey, 12, 4);
		return hcKey;
	}
}
