/*
 * Keeps one row per certId in table biocert, with every column TEXT and certId as the primary key.
 * insert writes all twelve columns and replaces any row with the same certId, and update changes
 * only the key blob and the four codes. saveCertificate updates the row, or inserts one holding
 * only certId, certificate and encPrivateKey when no row matched. The readers return an empty
 * string for a missing row or value, and getAllCertificateList gathers every stored certificate.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bio certificates (SQLite "onepass_biocert.db"): per certificate id the key blob, certificate, wrapped private key, codes and service data. */
public class OPBioSQLiteOpenHandler extends SQLiteOpenHelper {
    private static final String TABLE = "biocert";
    /**
     * Order matters: insert pairs COLUMNS with its arguments by position, and onCreate treats the
     * first entry as the key.
     */
    private static final String[] COLUMNS = {"certId", "keyBlob", "certificate", "encPrivateKey", "ctrlMapCode", "authCtrlCode",
            "regAppCode", "authAppCode", "siteId", "svcId", "appVersion", "deviceId"};

    public OPBioSQLiteOpenHandler(Context context) {
        // SQLiteOpenHelper calls onCreate the first time the database file is opened at version 1.
        super(context, "onepass_biocert.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (certId TEXT PRIMARY KEY");
        // Starts at 1 because certId was already written as the primary key, giving "certId TEXT
        // PRIMARY KEY, keyBlob TEXT, certificate TEXT, ...".
        for (int i = 1; i < COLUMNS.length; i++) {
            sql.append(", ").append(COLUMNS[i]).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String certId, String keyBlob, String certificate, String encPrivateKey, String ctrlMapCode, String authCtrlCode,
                       String regAppCode, String authAppCode, String siteId, String svcId, String appVersion, String deviceId) {
        String[] values = {certId, keyBlob, certificate, encPrivateKey, ctrlMapCode, authCtrlCode, regAppCode, authAppCode, siteId, svcId, appVersion, deviceId};
        ContentValues v = new ContentValues();
        // values and COLUMNS have the same length and order, so index i maps each argument to its
        // column; a null argument is stored as SQL NULL.
        for (int i = 0; i < COLUMNS.length; i++) {
            v.put(COLUMNS[i], values[i]);
        }
        // CONFLICT_REPLACE makes a second insert with the same certId replace the whole row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(String certId, String keyBlob, String ctrlMapCode, String authCtrlCode, String regAppCode, String authAppCode) {
        ContentValues v = new ContentValues();
        v.put("keyBlob", keyBlob);
        v.put("ctrlMapCode", ctrlMapCode);
        v.put("authCtrlCode", authCtrlCode);
        v.put("regAppCode", regAppCode);
        v.put("authAppCode", authAppCode);
        // A certId with no row changes nothing; certificate, encPrivateKey and the service columns
        // keep their values.
        getWritableDatabase().update(TABLE, v, "certId = ?", new String[]{certId});
    }

    /** Stores an issued certificate and the wrapped private key of its key pair. */
    public void saveCertificate(String certId, String certificate, String encPrivateKey) {
        ContentValues v = new ContentValues();
        v.put("certificate", certificate);
        v.put("encPrivateKey", encPrivateKey);
        // update returns the number of rows changed. A return of 0 means there is no row for
        // certId, so one is inserted with every other column NULL.
        if (getWritableDatabase().update(TABLE, v, "certId = ?", new String[]{certId}) == 0) {
            v.put("certId", certId);
            getWritableDatabase().insert(TABLE, null, v);
        }
    }

    public void delete(String certId) {
        // Removes at most one row, since certId is the primary key.
        getWritableDatabase().delete(TABLE, "certId = ?", new String[]{certId});
    }

    /** Deletes the rows whose column {@code whereCase} (one of this table's columns) holds value. */
    public void delete(String whereCase, String value) {
        // Only a name found in COLUMNS is put into the WHERE text; any other name deletes nothing.
        if (Arrays.asList(COLUMNS).contains(whereCase)) {
            getWritableDatabase().delete(TABLE, whereCase + " = ?", new String[]{value});
        }
    }

    public void delete(String ctrlMapCode, String authCtrlCode, String regAppCode, String authAppCode) {
        // A row is deleted only when all four codes match.
        getWritableDatabase().delete(TABLE, "ctrlMapCode = ? AND authCtrlCode = ? AND regAppCode = ? AND authAppCode = ?",
                new String[]{ctrlMapCode, authCtrlCode, regAppCode, authAppCode});
    }

    public void deleteAll() {
        // Removes every row but keeps the table.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public String select(String certId) {
        // Returns the keyBlob column, not the whole row.
        return column("keyBlob", certId);
    }

    public String getCertficate(String certId) {
        return column("certificate", certId);
    }

    public String getEncPrivaekey(String certId) {
        return column("encPrivateKey", certId);
    }

    public String[] getAllCertificateList() {
        List<String> list = new ArrayList<>();
        // Skips rows whose certificate is SQL NULL or the literal text "null", such as rows
        // created by update before any certificate was saved.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"certificate"}, "certificate IS NOT NULL AND certificate != ?",
                new String[]{"null"}, null, null, null)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list.toArray(new String[0]);
    }

    private String column(String column, String certId) {
        // try-with-resources closes the cursor, even when returning from inside the block.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{column}, "certId = ?", new String[]{certId}, null, null, null)) {
            // A missing row and a NULL column both return an empty string rather than null.
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }
}
