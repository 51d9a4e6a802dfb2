/*
 * Wraps Base64Codec for the URL-safe alphabet. Encoding also drops '=' padding and line breaks,
 * while decoding passes only the URL_SAFE flag.
 */
package com.dalleria.oms.asm.utility;

public class Base64URLHelper {

    public static byte[] decode(byte[] data){
        return Base64Codec.decodeBytes(data, Base64Codec.URL_SAFE);
    }

    public static byte[] decode(String data){
        return Base64Codec.decodeString(data, Base64Codec.URL_SAFE);
    }

    public static byte[] encode(byte[] data){
        return Base64Codec.encodeBytes(data, Base64Codec.URL_SAFE | Base64Codec.NO_PADDING | Base64Codec.NO_WRAP);
    }

    public static String encodeToString(byte[] data){
        return Base64Codec.encodeToString(data, Base64Codec.URL_SAFE | Base64Codec.NO_PADDING | Base64Codec.NO_WRAP);
    }

}
