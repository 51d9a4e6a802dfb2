/*
 * String constants for algorithm names: "AES" and "RSA" are standard JCA names, and every other
 * constant holds the empty string, so none of those can select an algorithm by itself.
 */
package com.priretec.fido.core.crypto;

public class AlgorithmNames {
    public static final String AES_ALGORITHM = "AES";
    public static final String EMPTY_CONST_A = "";
    public static final String EMPTY_CONST_F = "";
    public static final String EMPTY_CONST_J = "";
    public static final String EMPTY_CONST_K = "";
    public static final String EMPTY_CONST_L = "";
    public static final String EMPTY_CONST_N = "";
    public static final String EMPTY_CONST_Q = "";
    public static final String EMPTY_CONST_S = "";
    public static final String EMPTY_CONST_T = "";
    public static final String EMPTY_CONST_U = "";
    public static final String EMPTY_CONST_Y = "";
    public static final String EMPTY_CONST_Z = "";
    public static final String RSA_ALGORITHM = "RSA";
}
