/*
 * Holds process-wide fingerprint dialog settings in static fields that any caller reads through
 * the getters. Only the error icon, the error message callback and the cancel handler have
 * setters. The other flags keep their initial values. The fields are plain statics with no
 * synchronization, so a value set on one thread has no visibility guarantee on another.
 */
package com.dalleria.oms;

import android.os.Handler;

import com.dalleria.oms.callback.IOnePassFingerPrintErrorMessageCallback;

/** Fingerprint dialog options chosen by the embedding app (error icon, success delay, animation, callbacks). */
public class OMSFingerPrintManager {
    /**
     * Stays 0 until SetErrorIconResId is called.
     */
    private static int errorIconResId = 0;
    private static boolean showErrorIcon = true;
    private static boolean postDelayedSuccessStatus = true;
    private static long postDelayMillis = -1; // negative: the dialog's own delay
    private static boolean useAniGIF = true;
    /**
     * Null until SetErrorMessageCallback is called, so readers must handle null.
     */
    private static IOnePassFingerPrintErrorMessageCallback errorMessageCallback;
    /**
     * Null until SetCancelHandler is called, so readers must handle null.
     */
    private static Handler cancelHandler;

    public static int GetErrorIconResId() {
        return errorIconResId;
    }

    public static void SetErrorIconResId(int resId) {
        errorIconResId = resId;
    }

    public static boolean IsShowErrorIcon() {
        return showErrorIcon;
    }

    public static boolean IsPostDelayedSuccessStatus() {
        return postDelayedSuccessStatus;
    }

    public static long GetPostDelayMillis() {
        return postDelayMillis;
    }

    public static boolean IsUseAniGIF() {
        return useAniGIF;
    }

    public static IOnePassFingerPrintErrorMessageCallback GetErrorMessageCallback() {
        return errorMessageCallback;
    }

    public static void SetErrorMessageCallback(IOnePassFingerPrintErrorMessageCallback callback) {
        errorMessageCallback = callback;
    }

    /** Handler told (message 1) when a fingerprint attempt fails, so the caller can restart its cancel timer. */
    public static Handler GetCancelHandler() {
        return cancelHandler;
    }

    public static void SetCancelHandler(Handler handler) {
        cancelHandler = handler;
    }
}
