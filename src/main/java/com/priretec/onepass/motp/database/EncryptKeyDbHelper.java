/*
 * SQLiteOpenHelper for the encryption key database file at schema version 1, holding a
 * back-reference to the EncryptKeyStore that owns it. On first creation it runs one SQL statement
 * returned by KeyDeriver.decodeString, and onUpgrade does nothing.
 */
package com.priretec.onepass.motp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.onepass.motp.authnr.KeyDeriver;

class EncryptKeyDbHelper extends SQLiteOpenHelper {
    final EncryptKeyStore storage;

    public EncryptKeyDbHelper(EncryptKeyStore encryptKeyDb, Context context) {
        super(context, "RaonSmartOTPEncryptKey.db", null, 1);
        this.storage = encryptKeyDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            //db initialize
            db.execSQL(KeyDeriver.decodeString(""));
        } catch (Exception e) {
            // The exception is only printed, not rethrown, so the helper still finishes opening
            // and records version 1, and onCreate does not run again for this file.
            e.printStackTrace();
        }
    }

    /**
     * Has no work to do while the constructor passes version 1, since SQLiteOpenHelper calls this
     * only when that number rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
