package com.priretec.onepass.motp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens the site information database "raonsmartotptkey.db" (SiteInfoDbHelper) for the SDK's site records. */
class SiteInfoStore {
    private final SiteInfoDbHelper helper;

    SiteInfoStore(Context context) {
        helper = new SiteInfoDbHelper(this, context.getApplicationContext());
    }

    SQLiteDatabase begin() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransactionWithListener(new SiteInfoTransactionListener(this));
        return db;
    }

    void close() {
        helper.close();
    }
}
