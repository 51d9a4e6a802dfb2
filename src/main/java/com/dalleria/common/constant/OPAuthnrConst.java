/*
 * decode returns the given string unchanged, and null stays null.
 */
package com.dalleria.common.constant;

public class OPAuthnrConst {
    public static String decode(String s) {
        return s;
    }
}
