/*
 * A static front end over Base64Decoder and Base64Encoder. Each call builds one coder, gives it an
 * output buffer, runs process once over the range with finish set to true, and returns that buffer
 * or a trimmed copy. The integer constants are distinct bit values that callers OR together as the
 * flag. The String variants turn the encoded bytes into text with a charset name returned by
 * Version2.decodeText.
 */
package com.priretec.fido.util;

import com.priretec.fido.core.crypto.SignatureVerifier;
import com.dalleria.oms.auth.command.Version2;

import java.io.UnsupportedEncodingException;

// Base64 decoding and encoding of byte ranges; the flag selects the coder options.

class Base64Codec {
	private static final boolean assertionsOff;
	public static final int NO_PADDING = 1;
	public static final int NO_WRAP = 2;
	public static final int NO_OPTIONS = 0;
	public static final int CRLF = 4;
	public static final int URL_SAFE = 8;
	public static final int NO_CLOSE = 16;
	
	static {
		assertionsOff = true;
	}
	
	public static byte[] decode(byte[] byteArr, int flag) {
		return decodeRange(byteArr, 0, byteArr.length, flag);
	}
	
	public static byte[] decodeRange(byte[] byteArr, int byteStartPoss, int byteTotArrLen, int flag) {
	    // The buffer size is an upper bound of three bytes per four input characters, so 8
	    // characters reserve 6 bytes.
	    Base64Decoder b64decoder = new Base64Decoder(flag, new byte[(byteTotArrLen * 3) / 4]);
	    // A false result from process means the input could not be decoded, and it is reported as
	    // IllegalArgumentException.
	    if (!b64decoder.process(byteArr, byteStartPoss, byteTotArrLen, true)) {
		throw new IllegalArgumentException(SignatureVerifier.decodeXorString(""));
	    } else if (b64decoder.count == b64decoder.buffer.length) {
		return b64decoder.buffer;
	    } else {
		// If the decoder wrote fewer bytes than reserved, for example 4 bytes from "QUJDRA==", the
		// result is trimmed to count.
		byte[] temp = new byte[b64decoder.count];
		System.arraycopy(b64decoder.buffer, 0, temp, 0, b64decoder.count);
		return temp;
	    }
	}
	
	public static byte[] encodeString(String str, int msgType) {
		// Despite its name, this decodes the string's bytes in the platform default charset.
		return decode(str.getBytes(), msgType);
	}
	
	public static byte[] encode(byte[] byteArr, int flag) {
		return encodeRange(byteArr, 0, byteArr.length, flag);
	}
	
	public static byte[] encodeRange(byte[] byteArr, int byteStartPoss, int byteLen, int flag){
		Base64Encoder b64encoder = new Base64Encoder(flag, null);
	    // Each full 3-byte group gives 4 characters. With 5 bytes this is 4, plus 4 more when
	    // padding or 3 more without, giving 8 or 7.
	    int byteTotArrLen = (byteLen / 3) * 4;
	    if (b64encoder.doPadding) {
		    if (byteLen % 3 > 0) {
		    	byteTotArrLen += 4;
		    }
	    } else {
		    switch (byteLen % 3) {
		    case 1: // '\001'
		    	byteTotArrLen += 2;
		    	break;
	
		    case 2: // '\002'
		    	byteTotArrLen += 3;
		    	break;
		    }
	    }
	    if (b64encoder.breakLines && byteLen > 0) {
	    	// Adds one line break per 57 input bytes or part of them, taking two bytes when crLf
	    	// is set, so 60 bytes add 2 or 4.
	    	byteTotArrLen += ((byteLen - 1) / 57 + 1) * (!b64encoder.crLf ? 1 : 2);
	    }
	    b64encoder.buffer = new byte[byteTotArrLen];
	    b64encoder.process(byteArr, byteStartPoss, byteLen, true);
	    if (!assertionsOff && b64encoder.count != byteTotArrLen) {
		throw new AssertionError();
	    } else {
		return b64encoder.buffer;
	    }
	}
	
	public static String encodeToString(byte[] byteArr, int flag) {
		try {
			return new String(encode(byteArr, flag), Version2.decodeText(""));
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			throw new AssertionError(unsupportedencodingexception);
		}
	}
	
	public static String encodeRangeToString(byte[] input, int byteStartPoss, int byteLen, int flag) {
		try {
			return new String(encodeRange(input, byteStartPoss, byteLen, flag), Version2.decodeText(""));
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			throw new AssertionError(unsupportedencodingexception);
		}
	}

	private Base64Codec() {
	}
	
}
