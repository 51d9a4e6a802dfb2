package com.priretec.onepass.motp.common;

import android.util.Log;

/** SDK log: every call takes (tag, method, message). */
public class Logger2 {
    private static void log(int level, String tag, String method, String msg) {
        Log.println(level, tag == null || tag.isEmpty() ? "SmartOTP" : tag, "[" + method + "] " + msg);
    }

    public static void debug(String tag, String method, String msg) { log(Log.DEBUG, tag, method, msg); }

    public static void info(String tag, String method, String msg) { log(Log.INFO, tag, method, msg); }

    public static void warn(String tag, String method, String msg) { log(Log.WARN, tag, method, msg); }

    public static void error(String tag, String method, String msg) { log(Log.ERROR, tag, method, msg); }

    public static void trace(String tag, String method, String msg) { log(Log.VERBOSE, tag, method, msg); }

    public static void L(String tag, String method, String msg) { log(Log.DEBUG, tag, method, msg); }

    public static void D(String tag, String method, String msg) { log(Log.DEBUG, tag, method, msg); }

    public static void logDetail(String tag, String method, String msg) { log(Log.VERBOSE, tag, method, msg); }
}
