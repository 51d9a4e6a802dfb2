package com.priretec.fido.util;

//This class is a wrapper class for Base64Codec with fixed flags

public class LineBase64{
	/**
	 * Performs Base64 decoding with the URL_SAFE flag.
	 * 
	 * @param byteArray
	 * @return decoded byte array
	 */
	public static byte[] decodeUrlSafe(byte[] byteArray){
		return Base64Codec.decode(byteArray, Base64Codec.URL_SAFE); 
	}
	
	/**
	 * Performs Base64 decoding of the string's bytes with the URL_SAFE flag.
	 * 
	 * @param inputString
	 * @return decoded byte array
	 */
	
	public static byte[] decodeUrlSafe(String inputString){
		return Base64Codec.encodeString(inputString, Base64Codec.URL_SAFE);
	}
	
	/**
	 * Performs Base64 encoding.
	 * 
	 * @param byteArray
	 * @return Base64 encoded byte array
	 */
	
	public static byte[] encodeCompact(byte[] byteArray){
		return Base64Codec.encode(byteArray, Base64Codec.URL_SAFE | Base64Codec.NO_WRAP | Base64Codec.NO_PADDING); 	
	}
	
	/**
	 * Performs Base64 encoding and returns the result as string.
	 * 
	 * @param byteArray
	 * @return Base64 encoded string
	 */
	public static String encodeCompactToString(byte[] byteArray){
		return Base64Codec.encodeToString(byteArray, Base64Codec.URL_SAFE | Base64Codec.NO_WRAP | Base64Codec.NO_PADDING); 	
	}
	
}
