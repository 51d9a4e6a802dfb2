/*
 * Holds process-wide settings in static fields, each written and read through a paired static
 * accessor with no validation. PrepareInit obtains both database helper instances from a context,
 * and Release releases them and clears the resource-ID map. Defaults apply until a setter runs:
 * the version pair is -1, the colors and device ID option are 0, the supported-environment check
 * is on and the other flags are off.
 */
package com.dalleria.oms;

import android.app.Activity;
import android.content.Context;

import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class OMSManager {
    public static final String AUTHTYPE_EYE = "";
    public static final String AUTHTYPE_FACE = "face";
    public static final String AUTHTYPE_FINGER = "finger";
    public static final String AUTHTYPE_HAND = "hand";
    public static final String AUTHTYPE_LOCATION = "location";
    public static final String AUTHTYPE_PASSCODE = "passcode";
    public static final String AUTHTYPE_PATTERN = "pattern";
    public static final String AUTHTYPE_VOICE = "voice";

    private static int mNavigationBarColor;
    private static int mStatusBarColor;
    private static SSLSocketFactory mSSLSocketFactory;
    /**
     * Maps a name to an Integer resource ID; it is created by the first set and cleared by
     * Release.
     */
    private static Map<String, Object> mMapViewCertficateInfoViewResID = null;
    private static boolean mIsLightSatusBar = false;
    private static boolean mIsLightNavigationBar = false;
    private static boolean mIsLog = false;
    private static boolean mIsUseVerifyCountFromServer = false;
    private static boolean mIsSupportedEnv = true;
    private static int mDeviceidOption;
    private static int mSPassMinorVer = -1;
    private static int mSPassMajorVer = -1;

    @Deprecated
    public static void setUseSamePin(boolean isUseSamePin) {
        OMSPinDesign.getInstance().setUseSamePin(!isUseSamePin);
    }

    @Deprecated
    public static void setUseConsecutivePin(boolean isUseConsecutive) {
        OMSPinDesign.getInstance().setUseConsecutivePin(!isUseConsecutive);
    }

    public static void SetViewCertficateInfoViewResID(String resid_author_name, int resid) {
        if (mMapViewCertficateInfoViewResID == null) {
            // A later call with the same name replaces the earlier ID.
            mMapViewCertficateInfoViewResID = new HashMap();
        }
        mMapViewCertficateInfoViewResID.put(resid_author_name, Integer.valueOf(resid));
    }

    /**
     * Returns -1 when the map was never created, was cleared by Release, is empty, or lacks the
     * name; otherwise it unboxes the stored Integer.
     */
    public static int GetViewCertficateInfoViewResID(String resid_author_name) {
        Map<String, Object> map = mMapViewCertficateInfoViewResID;
        if (map != null && map.size() > 0) {
            Object resId = mMapViewCertficateInfoViewResID.get(resid_author_name);
            if (resId == null) {
                return -1;
            }
            return ((Integer) resId).intValue();
        }
        return -1;
    }

    /**
     * Both values start at -1, and the getters return that until this is called.
     */
    public static void setSamsungPassVersion(int majorVersion, int minorVersion) {
        mSPassMajorVer = majorVersion;
        mSPassMinorVer = minorVersion;
    }

    public static int getSamsungPassMajorVer() {
        return mSPassMajorVer;
    }

    public static int getSamsungPassMinorVer() {
        return mSPassMinorVer;
    }

    /**
     * After this call, GetViewCertficateInfoViewResID returns -1 until an ID is set again.
     */
    public static void Release() {
        mMapViewCertficateInfoViewResID = null;
        AuthDbHelper.releaseInstance();
        AuthenticatorDbHelper.release();
    }

    public static void SetLightStatusBar(boolean is_light_status_bar) {
        mIsLightSatusBar = is_light_status_bar;
    }

    public static boolean GetLightStatusBar() {
        return mIsLightSatusBar;
    }

    public static void SetRaonLog(boolean is_log) {
        mIsLog = is_log;
    }

    public static boolean GetRaonLog() {
        return mIsLog;
    }

    /**
     * Calls getInstance on both database helpers with the given context, so the helpers exist
     * before other code asks for them; Release is the matching teardown.
     */
    public static void PrepareInit(Context context) {
        AuthenticatorDbHelper.getInstance(context);
        AuthDbHelper.getInstance(context);
    }

    public static boolean IsUseVerifyCountFromServer() {
        return mIsUseVerifyCountFromServer;
    }

    public static void SetUseVerifyCountFromServer(boolean is_use) {
        mIsUseVerifyCountFromServer = is_use;
    }

    public static void SetCheckSupportedEnv(boolean is_use) {
        mIsSupportedEnv = is_use;
    }

    public static boolean IsCheckSupportedEnv() {
        return mIsSupportedEnv;
    }

    public static void SetDeviceIDOption(int deviceid_option) {
        mDeviceidOption = deviceid_option;
    }

    public static int GetDeviceIDOption() {
        return mDeviceidOption;
    }

    /**
     * The factory is kept by reference, and null is accepted and returned as is.
     */
    public static void SetSSLSocketFactory(SSLSocketFactory ssl_socket_factory) {
        mSSLSocketFactory = ssl_socket_factory;
    }

    public static SSLSocketFactory GetSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    public static void SetStatusBarColor(int color_res_id) {
        mStatusBarColor = color_res_id;
    }

    /**
     * Only a positive stored value is applied, so the default 0 leaves the window color unchanged.
     * The value is treated as a color resource ID and resolved through the activity's resources.
     */
    public static void ChangeStatusBarColor(Activity activity) {
        if (mStatusBarColor > 0) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(mStatusBarColor));
        }
    }

    /**
     * Stores both values together; GetNavigationBarColor returns the ID unresolved, and no method
     * here applies it to a window.
     */
    public static void SetNavigationBarColor(int color_res_id, boolean is_light_navigation_bar) {
        mNavigationBarColor = color_res_id;
        mIsLightNavigationBar = is_light_navigation_bar;
    }

    public static int GetNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * Boxes the stored primitive, so the result is never null.
     */
    public static Boolean IsLightNavigationBar() {
        return Boolean.valueOf(mIsLightNavigationBar);
    }
}
