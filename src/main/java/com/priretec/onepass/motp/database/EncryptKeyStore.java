package com.priretec.onepass.motp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.onepass.motp.common.Logger2;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each user's / service's key parts {encrypted secret, salt, wrapped client key} in
 * "RaonSmartOTPEncryptKey.db" (EncryptKeyDbHelper makes its table). Failures are logged; reads then give null / empty.
 */
public class EncryptKeyStore {
    static final String TABLE = "ENCRYPT_KEY";
    static final String USER = "USER_ID";
    static final String SVC = "SVC_ID";
    static final String ENC = "ENC_KEY";
    static final String SALT = "SALT";
    static final String WRAP = "WRAP_KEY";
    private static final String TAG = "EncryptKeyStore";

    private static EncryptKeyStore instance;
    private final EncryptKeyDbHelper helper;

    private EncryptKeyStore(Context context) {
        helper = new EncryptKeyDbHelper(this, context.getApplicationContext());
    }

    public static synchronized EncryptKeyStore getInstance(Context context) {
        if (instance == null) instance = new EncryptKeyStore(context);
        return instance;
    }

    public byte[][] loadKeyParts(String user, String svc) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{ENC, SALT, WRAP},
                USER + "=? AND " + SVC + "=?", new String[]{user, svc}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            return new byte[][]{c.getBlob(0), c.getBlob(1), c.getBlob(2)};
        } catch (Exception e) {
            Logger2.error(TAG, "loadKeyParts", e.toString());
            return null;
        }
    }

    public void storeKeyParts(String user, String svc, byte[] enc, byte[] salt, byte[] wrapped) throws SmartOTPException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransactionWithListener(new EncryptKeyTransactionListener(this));
        try {
            db.delete(TABLE, USER + "=? AND " + SVC + "=?", new String[]{user, svc});
            ContentValues v = new ContentValues();
            v.put(USER, user);
            v.put(SVC, svc);
            v.put(ENC, enc);
            v.put(SALT, salt);
            v.put(WRAP, wrapped);
            db.insertOrThrow(TABLE, null, v);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "storeKeyParts", e.toString());
            throw new SmartOTPException(SmartOTPError.ERROR_DB_EXCEPTION, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public String[] listServices(String user) {
        List<String> out = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{SVC}, USER + "=?",
                new String[]{user}, null, null, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        } catch (Exception e) {
            Logger2.error(TAG, "listServices", e.toString());
        }
        return out.toArray(new String[0]);
    }

    private void delete(String where, String[] args) {
        try {
            helper.getWritableDatabase().delete(TABLE, where, args);
        } catch (Exception e) {
            Logger2.error(TAG, "delete", e.toString());
        }
    }

    public void deleteKey(String user, String svc) {
        delete(USER + "=? AND " + SVC + "=?", new String[]{user, svc});
    }

    public void deleteAllKeys(String user) {
        delete(USER + "=?", new String[]{user});
    }

    /** Removes every key of the site (the site id is the user of OtpAuthManager). */
    public void removeKey(String siteId) {
        deleteAllKeys(siteId);
    }
}
