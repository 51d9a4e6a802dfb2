package com.dalleria.oms.asm.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import java.io.InputStream;
import java.security.MessageDigest;

public class AuthenticatorDbHelper {

    private static AuthenticatorDbHelper instance = null;

    private Context context;

    private SQLiteDatabase database;
    private boolean busy;

    public boolean updateValue(String key, String value) {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + key);
        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + value);
        ContentValues contentValues = new ContentValues();
        writeMarker(false);
        try {
            String selection = LocalFailCountContext.decode("") + key + ShortValueHolder.xorDecode("");
            contentValues.put("", value);
            if (database.update("", contentValues, selection, null) != 1) {
                OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                writeMarker(true);
                OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + e.getMessage());
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return false;
        }
        writeMarker(true);
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        return true;
    }

    public boolean deleteRecord(String key) {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        if (key == null) {
            OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + key);
        writeMarker(false);
        try {
            String selection = ShortValueHolder.xorDecode("") + key + LocalFailCountContext.decode("");
            database.delete("", selection, null);
        } catch (Exception e) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }
        writeMarker(true);
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        return true;
    }

    public static void release() {
        AuthenticatorDbHelper helper = instance;
        if (helper != null) {
            helper.clearContext();
        }
    }

    public void clearContext() {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        context = null;
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
    }

    // Returns true when the stored asset digest matches the current one;
    // otherwise stores the current digest and returns false.
    private boolean isAssetChanged() {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""),
                LocalFailCountContext.decode(""));
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String expectedAssetDigest = sharedPreferences.getString("", "");
        String currentAssetDigest = computeAssetDigest();
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")
                + expectedAssetDigest);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")
                + currentAssetDigest);

        if (!expectedAssetDigest.equals(currentAssetDigest)) {
            OnePassLogger.w("", ShortValueHolder.xorDecode(""),
                    LocalFailCountContext.decode(""));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("", currentAssetDigest);
            editor.commit();
            OnePassLogger.d("", ShortValueHolder.xorDecode(""),
                    LocalFailCountContext.decode(""));
            return false;
        }

        OnePassLogger.d("", ShortValueHolder.xorDecode(""),
                LocalFailCountContext.decode(""));
        return true;
    }

    private void saveAssetDigest() {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String assetDigest = computeAssetDigest();
        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + assetDigest);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("", assetDigest);
        editor.commit();
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
    }

    public String computeAssetDigest() {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        byte[] hash = null;

        try {
            InputStream ins =
                    context.getAssets().open("");

            byte[] buffer = new byte[1024 * 4];
            MessageDigest digest = MessageDigest.getInstance(LocalFailCountContext.decode(""));
            int len;

            do {
                len = ins.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }

            } while (len != -1);

            ins.close();

            hash = digest.digest();

        } catch (Exception e) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
        }
        if (hash == null) {
            OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return null;
        }
        String hexString = "";
        for (byte b : hash) {
            hexString += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        }
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        return hexString;
    }

    public String[] queryValues(String key) {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + key);
        Cursor cursor = null;
        try {
            writeMarker(false);
            String selection = LocalFailCountContext.decode("")
                    + key + ShortValueHolder.xorDecode("");
            cursor = database.query("", null, selection, null, null, null, null);
            if (!cursor.moveToFirst()) {
                OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                writeMarker(true);
                OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return null;
            }
            String str[] = new String[cursor.getCount()];
            int i = 0;
            do {
                str[i++] = RegisterInfoReader.readEntry(cursor);
            } while (cursor.moveToNext());

            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return str;

        } catch (Exception ex) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + ex.getMessage( ));
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return null;

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        }

    }

    public String selectValue(String namespace, String appId, String username, String key) {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + namespace);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + appId);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + username);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + key);
        Cursor cursor = null;
        try {
            writeMarker(false);
            String selection = ShortValueHolder.xorDecode("") + namespace + LocalFailCountContext.decode("") + "" +
                    ShortValueHolder.xorDecode("") + appId + LocalFailCountContext.decode("") + "" +
                    ShortValueHolder.xorDecode("") + username + LocalFailCountContext.decode("") + "" +
                    ShortValueHolder.xorDecode("") + key + LocalFailCountContext.decode("");
            cursor = database.query("", null, selection, null, null, null, null);
            switch (cursor.getCount()) {
                case 0:
                    OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                    writeMarker(true);
                    OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                    return null;
                case 1:
                    cursor.moveToFirst();
                    writeMarker(true);
                    return RegisterInfoReader.readValue(cursor);
                default:
            }
            OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + key + ShortValueHolder.xorDecode(""));
            writeMarker(true);
        } catch (Exception ex) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + ex.getMessage());
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        }

        return null;
    }

    public void onCreate(SQLiteDatabase database) {}

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

}
