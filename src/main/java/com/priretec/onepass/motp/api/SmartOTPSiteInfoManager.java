/*
 * Static string helpers that return their input unchanged, null included, and keep no state.
 */
package com.priretec.onepass.motp.api;

/** Hidden-string decoder: each method returns its argument unchanged. */
public class SmartOTPSiteInfoManager {
    public static String decodeString(String s) {
        return s;
    }
    public static String unscramble(String s) {
        return s;
    }
}
