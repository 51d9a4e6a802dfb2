/*
 * Integer status codes. Each value equals the digits in the constant's name, e.g. CODE_1006 is
 * 1006. The class also declares an instance flag that starts true and a private log tag string.
 */
package com.priretec.onepass.motp.authnr.pattern.ui.widget;

public class LockStatusCodes {

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;


    public static final int CODE_3 = 3;
    public static final int CODE_99 = 99;
    public static final int CODE_1000 = 1000;
    public static final int CODE_1001 = 1001;

    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1004 = 1004;
    public static final int CODE_1005 = 1005;

    public static final int CODE_1006 = 1006;

    private boolean enabled = true;

    private static final String TAG = "LockManager";

}
