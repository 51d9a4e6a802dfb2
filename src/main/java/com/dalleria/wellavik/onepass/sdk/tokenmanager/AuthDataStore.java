/*
 * Keeps one SQLite row per account id through SQLiteOpenHelper. saveAccount writes or replaces the
 * whole row, the getters read the keyBlob column by id, and the remove methods delete one row or
 * all of them. The database is opened on the first read or write, which is when onCreate builds
 * the table.
 */
package com.dalleria.wellavik.onepass.sdk.tokenmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved token accounts (SQLite "onepass_auth.db"): per account the device-held half of the token key
 * (encrypted by SecureKeyStore, base64url) and the data saved with it. A token exists while its key blob is stored.
 */
public class AuthDataStore extends SQLiteOpenHelper {
    private static final String TABLE = "account";

    public AuthDataStore(Context context) {
        super(context, "onepass_auth.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (accountId TEXT PRIMARY KEY, keyBlob TEXT, data TEXT, config TEXT, keyType TEXT, keyMaterial TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveAccount(String accountId, String keyBlob, String data, String config, String keyType, String keyMaterial) {
        ContentValues v = new ContentValues();
        v.put("accountId", accountId);
        v.put("keyBlob", keyBlob);
        v.put("data", data);
        v.put("config", config);
        v.put("keyType", keyType);
        v.put("keyMaterial", keyMaterial);
        // CONFLICT_REPLACE swaps the whole row for an existing accountId, so every column takes
        // the new values, nulls included.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getKeyBlob(String accountId) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"keyBlob"}, "accountId = ?", new String[]{accountId}, null, null, null)) {
            // No matching row, or a NULL column, gives null; try-with-resources closes the cursor
            // either way.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public String getStoredToken(String accountId) {
        String blob = getKeyBlob(accountId);
        // Also treats the stored text "null" as no token, covering a blob that was saved as the
        // string form of null.
        return blob == null || "null".equals(blob) ? null : blob;
    }

    public void removeAccount(String accountId) {
        getWritableDatabase().delete(TABLE, "accountId = ?", new String[]{accountId});
    }

    public void removeAllAccounts() {
        // A null where clause makes delete remove every row in the table.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
