package com.dalleria.oms.auth.utility.crypto;

/** Big-integer helper of the RSA code; here only its hidden-string decoders (arguments returned unchanged). */
public class BigIntMath {
    public static String decode(String s) {
        return s;
    }

    public static String decodeMessage(String s) {
        return s;
    }
}
