/*
 * Gathers device, timing, encoding and JSON helpers used across the SDK. Shared static state is a
 * device-id override and a map of named timers, both held in memory only. getDeviceID prefers the
 * override; otherwise it reads or creates an id stored in private SharedPreferences, so the
 * generated id stays stable across launches until app data is cleared. Timer calls are meant in
 * pairs: checkTimeStart then checkTimeEnd with the same name. Release empties the timers.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RaonUtil {
    private static final String TAG = "RaonUtil";
    private static final String PREFS = "onepass_sdk";
    private static final String KEY_DEVICE_ID = "deviceId";
    /**
     * An override set by SetDeviceID. It is not persisted, so it lasts only for the process.
     */
    private static String deviceId = null;
    /**
     * Maps a timer name to its start time in milliseconds. Starting the same name twice overwrites
     * the earlier start.
     */
    private static final Map<String, Long> timers = new HashMap<>();

    /**
     * The argument order differs from getIdentifier (type first, then name). The result is 0 when
     * no such resource exists.
     */
    public static int getResourceID(String defType, String defName, Context context) {
        return context.getResources().getIdentifier(defName, defType, context.getPackageName());
    }

    /** The device id set with SetDeviceID, else one made once from ANDROID_ID and kept in the preferences (base64). */
    public static String getDeviceID(Context context) {
        // An empty override is ignored, and the stored or generated id is used instead.
        if (deviceId != null && !deviceId.isEmpty()) {
            return deviceId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When ANDROID_ID is unavailable, a random UUID is used, so that id differs on every
            // fresh generation. The package name is appended to the seed in both cases.
            String seed = (androidId == null ? UUID.randomUUID().toString() : androidId) + context.getPackageName();
            // The name-based UUID's 36-character text is Base64-encoded without line breaks,
            // giving a 48-character id.
            id = Base64.encodeToString(UUID.nameUUIDFromBytes(seed.getBytes()).toString().getBytes(), Base64.NO_WRAP);
            // apply writes asynchronously, but the value is returned at once and read back from
            // prefs on later calls.
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static void SetDeviceID(String uid, Context context) {
        deviceId = uid;
    }

    /**
     * Clears only the timers. The device-id override is left as is.
     */
    public static void Release() {
        timers.clear();
    }

    public static void checkTimeStart(String name) {
        timers.put(name, System.currentTimeMillis());
    }

    public static void checkTimeEnd(String name) {
        // remove makes each start report once. An end without a matching start logs nothing.
        Long start = timers.remove(name);
        if (start != null) {
            OnePassLogger.i(TAG, "checkTimeEnd", name + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }

    public static void initByteArray(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }

    public static String encodeToPEM(byte[] der) {
        if (der == null) {
            return null;
        }
        // Base64.DEFAULT wraps at 76 characters and ends with a newline, which puts the END line
        // on its own line.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(der, Base64.DEFAULT) + "-----END CERTIFICATE-----";
    }

    public static byte[] SHA256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            // The checked NoSuchAlgorithmException is rethrown unchecked, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    /** The number of a certificate policy OID name given as digits; 0 when it is not a number. */
    public static int GetOID(String name) {
        try {
            // For example, "2" gives 2, while "1.2.3", "abc" or null give 0.
            return Integer.parseInt(name);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Re-parcels a ResultReceiver subclass as a plain ResultReceiver so another component can unparcel it. */
    public static ResultReceiver GetReceiverForSending(ResultReceiver receiver) {
        Parcel parcel = Parcel.obtain();
        // The receiver writes only its binder into the Parcel. setDataPosition(0) rewinds so
        // CREATOR reads it back from the start.
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver plain = ResultReceiver.CREATOR.createFromParcel(parcel);
        // The Parcel goes back to the pool. The new receiver keeps the same binder, so results
        // sent to it still reach the original.
        parcel.recycle();
        return plain;
    }

    public static boolean isSamsungDevice() {
        // Either Build field matching, case-insensitively, is enough.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) || "samsung".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isSupportedSamsungPass(Context context) {
        String appId = AdditionalSPassResponseContext.getAppId();
        // Needs both a Samsung device and a non-empty app id set through
        // AdditionalSPassResponseContext.setAppId.
        return isSamsungDevice() && appId != null && !appId.isEmpty();
    }

    /** AAIDs of this vendor's authenticators start with "0012#". */
    public static boolean IsRaonAuthenticator(String aaid) {
        return aaid != null && aaid.startsWith("0012#");
    }

    /** Sorts the objects of the array by the integer field {@code key} (missing = 0), keeping equal ones in order. */
    public static JSONArray sortJsonArray(JSONArray array, final String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        // Collections.sort is stable, and missing keys sort as 0. For example, keys 2, none and 1
        // sort to none, 1, 2.
        Collections.sort(list, (a, b) -> Integer.compare(a.optInt(key, 0), b.optInt(key, 0)));
        JSONArray sorted = new JSONArray();
        for (JSONObject o : list) {
            sorted.put(o);
        }
        return sorted;
    }

    public static void setGlobalFont(Context context, TextView view, boolean title) {
        // title picks DataManager's title font, otherwise the icon font. A null font or view
        // leaves the view untouched.
        Typeface font = title ? DataManager.getTitleFont() : DataManager.getIconFont();
        if (font != null && view != null) {
            view.setTypeface(font);
        }
    }
}
