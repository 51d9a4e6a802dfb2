/*
 * Process-wide settings for the fingerprint dialog. Colours are fixed platform Color constants,
 * and texts and icons come from resources through the application context. Only the post delay and
 * the cancel time can be changed at run time. All four icon getters return the same drawable, and
 * both fail texts use the same string.
 */
package com.priretec.onepass.motp.authnr.fingerprint.ui.api;

import android.content.Context;
import android.graphics.Color;

import com.priretec.onepass.motp.sdk.R;

/** Colours, texts, icons and timings of the fingerprint dialog. The decoders return their argument unchanged. */
public class FingerprintDesign {
    /**
     * Created by the first getInstance call; later calls ignore their context argument.
     */
    private static FingerprintDesign instance;
    private final Context context;
    /**
     * Milliseconds, 500 by default.
     */
    private long postDelayMillis = 500;
    /**
     * 30 by default; the setter names its parameter in seconds.
     */
    private int fingerCancelTime = 30;

    private FingerprintDesign(Context context) {
        // Holding the application context keeps the singleton from pinning the first caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized FingerprintDesign getInstance(Context context) {
        if (instance == null) instance = new FingerprintDesign(context);
        return instance;
    }

    public int getTitleColor() { return Color.BLACK; }

    public String getTitleText() { return context.getString(R.string.finger_title); }

    public int getHintColor() { return Color.DKGRAY; }

    public String getHintText() { return context.getString(R.string.finger_hint); }

    public int getSuccessTextColor() { return Color.BLUE; }

    public String getSuccessText() { return context.getString(R.string.finger_success); }

    public int getFailTitleColor() { return Color.RED; }

    public String getFailTitleText() { return context.getString(R.string.finger_fail_title); }

    public int getFailColor() { return Color.RED; }

    public String getFailText() { return context.getString(R.string.finger_fail); }

    public int getFailHintColor() { return Color.RED; }

    public String getFailHintText() { return context.getString(R.string.finger_fail); }

    public int getHintImgResId() { return R.drawable.icon_finger_o; }

    public int getSucccesImgResId() { return R.drawable.icon_finger_o; }

    public int getFailImgResId() { return R.drawable.icon_finger_o; }

    public int getOverTryImgResId() { return R.drawable.icon_finger_o; }

    public long getPostDelayMillis() { return postDelayMillis; }

    public void setPostDelayMillis(long v) { postDelayMillis = v; }

    public int getFingerCancelTime() { return fingerCancelTime; }

    /**
     * No range check: zero and negative values are stored as given.
     */
    public void setFingerCancelTime(int seconds) { fingerCancelTime = seconds; }

    /**
     * Identity: returns s as given.
     */
    public static String decode(String s) { return s; }

    public static String decodeString(String s) { return s; }

    public static String transform(String s) { return s; }
}
