/*
 * Keeps the SDK's settings and per-request values in static fields, so every caller in the process
 * reads and writes one shared copy through plain static getters and setters. A value stays until a
 * setter replaces it; nothing here resets the fields, and there is no synchronization. Many
 * setters and getters also write log lines around the assignment through OnePassLogger. A few
 * getters derive their result: the app title falls back to a string resource, the popup theme is
 * clamped to zero or above, and integer extras live in a lazily created map with negative sentinel
 * results.
 */
package com.dalleria.wellavik.onepass.sdk.c;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import com.priretec.fido.client.asm.process.ASM;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorRegistry;
import com.dalleria.wellavik.onepass.sdk.structs.OpStrings;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so instances carry no state of their own; all access goes through the
 * class.
 */
public class DataManager {
    private static final String TAG = "OPDataManager";

    private static String serviceKey;
    private static String locale;
    private static String appName;
    private static AuthenticatorRegistry fidoPolicy;
    /**
     * Defaults to 1 until setScreenMode is called; getScreenMode returns the stored value
     * unchanged.
     */
    private static int screenMode = 1;
    private static String appTitle;
    private static IOnePassAsmListUIHelper listHelper;
    private static String[] choices;
    private static String[] localAaidAllowList;
    private static int resultCode;
    private static String pushId;
    private static boolean verified;
    private static boolean oneTouch;
    /**
     * Defaults to 30; setTimeoutSeconds stores any int as given, with no range check, so zero or
     * negative values are kept too.
     */
    private static int timeoutSeconds = 30;
    /**
     * Starts true, so isCollectingUiccId returns true unless setCollectingUiccId(false) has been
     * called.
     */
    private static boolean collectingUiccId = true;
    private static int animationStyle = 1;
    /**
     * Defaults to 10; setMaxRetries accepts any value without checking it.
     */
    private static int maxRetries = 10;
    private static boolean dialogShown = false;
    private static String userName;
    private static String message;
    private static String deviceToken;
    private static boolean collectingPersonalInfo;
    private static AdditionalInfoContext additionalInfo;
    private static Bundle extraBundle;
    /**
     * Created on the first putExtraInt call and null until then, which getExtraInt reports as -1.
     */
    private static Map<String, Object> extras;
    /**
     * Holds the caller's array reference itself, so later edits to that array by the caller show
     * through getCaCertificate.
     */
    private static byte[] caCertificate;
    private static Typeface iconFont;
    private static Typeface titleFont;
    private static int retryLimit;
    private static int popupTheme;
    private static String encoding = "UTF-8";
    private static String[] options;

    /**
     * Delegates to RaonUtil.getDeviceID with the given context on each call; nothing is cached in
     * this class.
     */
    public static String getDeviceId(Context context) {
        return RaonUtil.getDeviceID(context);
    }

    /**
     * Logs the current value before returning it, so a read before setUserName logs and returns
     * null.
     */
    public static String getUserName() {
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + userName);
        return userName;
    }

    public static void setUserName(String name) {
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + name);
        userName = name;
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
    }

    public static void setDeviceToken(String token) {
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + token);
        deviceToken = token;
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
    }

    public static String getDeviceToken() {
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + deviceToken);
        return deviceToken;
    }

    public static String getServiceKey() {
        return serviceKey;
    }

    public static void setServiceKey(String key) {
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + key);
        serviceKey = key;
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
    }

    public static void setLocale(String loc) {
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + loc);
        locale = loc;
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
    }

    public static void setAppName(String name) {
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + name);
        appName = name;
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
    }

    public static String getLocale() {
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + locale);
        return locale;
    }

    public static String getAppName() {
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + appName);
        return appName;
    }

    public static AuthenticatorRegistry getFidoPolicy() {
        return fidoPolicy;
    }

    public static void setFidoPolicy(AuthenticatorRegistry policy) {
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + policy);
        fidoPolicy = policy;
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
    }

    public static void setScreenMode(int mode) {
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + mode);
        screenMode = mode;
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
    }

    public static int getScreenMode() {
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + screenMode);
        return screenMode;
    }

    public static String getAppTitle(Context context) {
        // With no title set, or after setAppTitle(null), the title is read from a string resource
        // whose id RaonUtil.getResourceID resolves from two names against the context; a title set
        // through setAppTitle always takes precedence.
        if (appTitle == null) {
            return context.getString(RaonUtil.getResourceID(OpStrings.decode(""), ASM.decodeString(""), context));
        }
        return appTitle;
    }

    public static void setAppTitle(String title) {
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + title);
        appTitle = title;
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
    }

    public static int getPopupTheme(Context context) {
        // Non-positive ids collapse to 0: -3 gives 0, 0 gives 0, and 7 gives 7.
        return popupTheme <= 0 ? 0 : popupTheme;
    }

    public static void setPopupTheme(int themeId) {
        OnePassLogger.d(TAG, OpStrings.decode(""), ASM.decodeString(""));
        OnePassLogger.i(TAG, OpStrings.decode(""), ASM.decodeString("") + themeId);
        popupTheme = themeId;
    }

    public static void setIconFont(Typeface font) {
        iconFont = font;
    }

    public static void setTitleFont(Typeface font) {
        titleFont = font;
    }

    public static Typeface getIconFont() {
        return iconFont;
    }

    public static Typeface getTitleFont() {
        return titleFont;
    }

    public static void setCaCertificate(byte[] certificate) {
        caCertificate = certificate;
    }

    public static byte[] getCaCertificate() {
        return caCertificate;
    }

    public static void putExtraInt(String key, int value) {
        // The map is created lazily, so getExtraInt can tell "nothing ever stored" apart from
        // "this key not stored".
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        // The int is autoboxed, so every stored value is an Integer; putting the same key again
        // overwrites the earlier value.
        extras.put(key, value);
    }

    // -1: no extras stored yet, -2: key not present
    public static int getExtraInt(String key) {
        if (extras == null) {
            return -1;
        }
        if (!extras.containsKey(key)) {
            return -2;
        }
        // The cast holds because putExtraInt is the only code that writes to this private map, and
        // it always stores an Integer.
        return (Integer) extras.get(key);
    }

    public static void setResultCode(int code) {
        resultCode = code;
    }

    public static int getResultCode() {
        return resultCode;
    }

    public static void setAdditionalInfo(AdditionalInfoContext additional) {
        additionalInfo = additional;
    }

    public static AdditionalInfoContext getAdditionalInfo() {
        return additionalInfo;
    }

    public static void setExtraBundle(Bundle bundle) {
        extraBundle = bundle;
    }

    public static Bundle getExtraBundle() {
        return extraBundle;
    }

    public static void setOneTouch(boolean enabled) {
        oneTouch = enabled;
    }

    public static boolean isOneTouch() {
        return oneTouch;
    }

    public static void setPushId(String id) {
        pushId = id;
    }

    public static String getPushId() {
        return pushId;
    }

    public static String[] getOptions() {
        return options;
    }

    public static void setOptions(String[] opts) {
        // The array is stored by reference, as are the choices and AAID allow-list arrays below,
        // so changes the caller makes afterwards are visible to later getters.
        options = opts;
    }

    public static void setCollectingPersonalInfo(boolean allowed) {
        collectingPersonalInfo = allowed;
    }

    public static boolean isCollectingPersonalInfo() {
        return collectingPersonalInfo;
    }

    public static boolean isCollectingUiccId() {
        return collectingUiccId;
    }

    public static void setCollectingUiccId(boolean allowed) {
        collectingUiccId = allowed;
    }

    public static void setAnimationStyle(int style) {
        animationStyle = style;
    }

    public static int getAnimationStyle() {
        return animationStyle;
    }

    public static void setMaxRetries(int count) {
        maxRetries = count;
    }

    public static int getMaxRetries() {
        return maxRetries;
    }

    public static void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static void setVerified(boolean val) {
        verified = val;
    }

    public static boolean isVerified() {
        return verified;
    }

    public static void setLocalAaidAllowList(String[] aaids) {
        localAaidAllowList = aaids;
    }

    public static String[] getLocalAaidAllowList() {
        return localAaidAllowList;
    }

    public static String[] getChoices() {
        return choices;
    }

    public static void setChoices(String[] chs) {
        choices = chs;
    }

    public static void setListHelper(IOnePassAsmListUIHelper helper) {
        listHelper = helper;
    }

    public static IOnePassAsmListUIHelper getListHelper() {
        return listHelper;
    }

    public static void setMessage(String msg) {
        message = msg;
    }

    public static String getMessage() {
        return message;
    }

    // Service identifiers of the running request (siteId, svcId, loginId) and the app version.
    private static String siteId;
    private static String svcId;
    private static String loginId;
    private static String appVersion;

    public static String getSiteId() {
        return siteId;
    }

    public static String getSvcId() {
        return svcId;
    }

    public static String getLoginId() {
        return loginId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Sets all three identifiers in one call; each is assigned as given, so passing null for one
     * clears it.
     */
    public static void setServiceInfo(String site, String svc, String login) {
        siteId = site;
        svcId = svc;
        loginId = login;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }
}
