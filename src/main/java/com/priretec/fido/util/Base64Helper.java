package com.priretec.fido.util;

public class Base64Helper{

	/**
	 * This method performs Base64 decoding.
	 * 
	 * @param inputBytes
	 * @return
	 */
	public static byte[] decode(byte []inputBytes){
		return Base64Codec.decode(inputBytes, Base64Codec.NO_OPTIONS);	
	}
	
	/**
	 * This method performs Base64 decoding of the string's bytes.
	 * 
	 * @param input
	 * @return
	 */
	public static byte[] encodeString(String input){		
		return Base64Codec.encodeString(input, Base64Codec.NO_OPTIONS);
	}

	/**
	 * This method performs Base64 encoding. Input: byte array Output
	 * : Base64 encoded byte array
	 * 
	 * @param byteArray
	 * @return
	 */
	public static byte[] encodeNoWrap(byte[] byteArray){
		return Base64Codec.encode(byteArray, Base64Codec.NO_WRAP);
	}

	/**
	 * This method performs Base64 encoding and return as string
	 * 
	 * @param byteArray
	 * @return
	 */
	public static String encodeNoWrapToString(byte[] byteArray){
		return Base64Codec.encodeToString(byteArray, Base64Codec.NO_WRAP);
	}
	
	
	
	/**
	 * This method performs Unscrambling String
	 * 
	 * @param input
	 * @return
	 */
	public static String unscrambleString(String input){
	    int length = input.length();
	    char[] chararray = new char[length];
	    for (int i = length - 1; i >= 0; ) {
		chararray[i] = (char) (input.charAt(i--) ^ 0x01);
		if (i < 0) {
		    break;
		}
		chararray[i] = (char) (input.charAt(i--) ^ 0x2B);
	    }
	    return new String(chararray);
	}

	// Hidden-string decoder: returns its argument unchanged.
	public static String decode(String s) {
		return s;
	}
}
