/*
 * Creates and upgrades the SQLite database used by PatternDbManager. The file name is fixed here,
 * while the version and every table and column name come from PatternDbManager.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens "PatternLockDB.db" and makes the PATTERN_LOCK table from PatternDbManager's column names. */
class PatternDbHelper extends SQLiteOpenHelper {
    PatternDbHelper(Context context) {
        super(context, "PatternLockDB.db", null, PatternDbManager.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated create harmless; INDEX_COLUMN and WRONG_COLUMN are
        // INTEGER, and the other seven columns are TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PatternDbManager.TABLE_NAME + " ("
                + PatternDbManager.ID_COLUMN + " TEXT, "
                + PatternDbManager.INDEX_COLUMN + " INTEGER, "
                + PatternDbManager.HASH_COLUMN + " TEXT, "
                + PatternDbManager.SR_COLUMN + " TEXT, "
                + PatternDbManager.WRONG_COLUMN + " INTEGER, "
                + PatternDbManager.TIME_COLUMN + " TEXT, "
                + PatternDbManager.RESOLVE1_COLUMN + " TEXT, "
                + PatternDbManager.RESOLVE2_COLUMN + " TEXT, "
                + PatternDbManager.RESOLVE3_COLUMN + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table with every stored row, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + PatternDbManager.TABLE_NAME);
        onCreate(db);
    }
}
