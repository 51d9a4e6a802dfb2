/*
 * Holds public static constants for the auth storage package: twelve String values and six byte
 * arrays, each array built from a String with the platform default charset by getBytes.
 */
package com.dalleria.oms.auth.storage;

public class AuthConstants {

    public static final String keyTextA = "";
    /**
     * AuthSetup.configureRequest sets this value as the request payload's token.
     */
    public static final String keyTextF = "";
    public static final String keyTextM = "";
    public static final String keyTextY = "";

    public static final String keyTextN = "";
    public static final String keyTextU = "";
    public static final String keyTextC = "";
    public static final String keyTextO = "";

    public static final String keyTextK = "";
    public static final String keyTextZ = "";
    public static final String keyTextJ = "";
    public static final String keyTextW = "";

    /**
     * final fixes only the reference, so any caller can change these arrays' contents and every
     * other user sees the change.
     */
    public static final byte[] keyBytesT = "".getBytes();
    public static final byte[] keyBytesL = "".getBytes();
    public static final byte[] keyBytesI = "".getBytes();
    public static final byte[] keyBytesS = "".getBytes();
    public static final byte[] keyBytesQ = "".getBytes();
    public static final byte[] keyBytesP = "".getBytes();

}
