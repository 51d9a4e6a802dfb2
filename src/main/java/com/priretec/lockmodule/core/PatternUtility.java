package com.priretec.lockmodule.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.priretec.lockmodule.model.PatternRecord;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.ASMUtility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class PatternUtility {

    private static final String EMPTY_STRING = "";
    private static final String LOG_TAG = "Utillity";
    private static final String PIN_IMEI_KEY = "onepass_pin_imei";
    private static final String DEVICE_ID_KEY = "onepass_pattern_deviceid";
    private static final String SIM_SERIAL_KEY = "onepass_sdk_simserail";

    public static byte[] getDeviceIdBytes(Context context) {
        byte[] deviceUUIDBytes = null;
        String tag = LOG_TAG;
        OnePassLogger.d(tag, PatternRecord.decodeString(EMPTY_STRING), StringCodec.decode(EMPTY_STRING));
        String preference = getPreference(DEVICE_ID_KEY, context);
        if (preference == null || preference.isEmpty()) {
            OnePassLogger.d(tag, PatternRecord.decodeString(EMPTY_STRING), StringCodec.decode(EMPTY_STRING));
            deviceUUIDBytes = ASMUtility.getDeviceID(context);
        } else {
            OnePassLogger.i(tag, PatternRecord.decodeString(EMPTY_STRING), StringCodec.decode(EMPTY_STRING));
            OnePassLogger.d(tag, PatternRecord.decodeString(EMPTY_STRING), StringCodec.decode(EMPTY_STRING));
            deviceUUIDBytes = Base64.encode(preference.getBytes(), Base64.NO_WRAP);
        }
        return deviceUUIDBytes;
    }

    public static byte[] digest(byte[] data) {
        String tag = LOG_TAG;
        OnePassLogger.d(tag, StringCodec.decode(EMPTY_STRING), PatternRecord.decodeString(EMPTY_STRING));
        byte[] hashBytes = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringCodec.decode(EMPTY_STRING));
            messageDigest.update(data);
            OnePassLogger.d(tag, PatternRecord.decodeString(EMPTY_STRING), StringCodec.decode(EMPTY_STRING));
            hashBytes = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(tag, PatternRecord.decodeString(EMPTY_STRING), StringCodec.decode(EMPTY_STRING) + e.getMessage());
            OnePassLogger.d(tag, PatternRecord.decodeString(EMPTY_STRING), StringCodec.decode(EMPTY_STRING));
        }
        return hashBytes;
    }

    private static void putPreference(String key, String value, Context context) {
        String tag = LOG_TAG;
        OnePassLogger.d(tag, StringCodec.decode(EMPTY_STRING), PatternRecord.decodeString(EMPTY_STRING));
        OnePassLogger.i(tag, StringCodec.decode(EMPTY_STRING), PatternRecord.decodeString(EMPTY_STRING) + key);
        OnePassLogger.i(tag, StringCodec.decode(EMPTY_STRING), PatternRecord.decodeString(EMPTY_STRING) + value);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        edit.commit();
        OnePassLogger.d(tag, StringCodec.decode(EMPTY_STRING), PatternRecord.decodeString(EMPTY_STRING));
    }

    private static String getPreference(String key, Context context) {
        String value;
        String tag = LOG_TAG;
        OnePassLogger.i(tag, StringCodec.decode(EMPTY_STRING), PatternRecord.decodeString(EMPTY_STRING) + key);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences.contains(key)) {
            value = defaultSharedPreferences.getString(key, EMPTY_STRING);
        } else {
            value = EMPTY_STRING;
        }
        OnePassLogger.i(tag, StringCodec.decode(EMPTY_STRING), PatternRecord.decodeString(EMPTY_STRING) + value);
        return value;
    }

    public static byte[] toBytes(char[] chars) {
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    public static byte[] getBytes(String value) {
        try {
            return value.getBytes(PatternRecord.decodeString(EMPTY_STRING));
        } catch (Exception e) {
            return null;
        }
    }

    public static void wipeBytes(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) '\u0000');
        }
    }

    public static void wipeChars(char[] chars) {
        if (chars != null) {
            Arrays.fill(chars, 'C');
        }
    }

}
