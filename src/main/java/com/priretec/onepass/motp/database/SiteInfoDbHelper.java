/*
 * SQLiteOpenHelper for the site info database file at schema version 1, holding a back-reference
 * to the SiteInfoStore that owns it. On first creation it runs one SQL statement returned by
 * SmartOTPSiteInfoManager.decodeString, and onUpgrade does nothing.
 */
package com.priretec.onepass.motp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.onepass.motp.api.SmartOTPSiteInfoManager;

class SiteInfoDbHelper extends SQLiteOpenHelper {
    final SiteInfoStore storage;

    public SiteInfoDbHelper(SiteInfoStore siteInfoStore, Context context) {
        super(context, "raonsmartotptkey.db", null, 1);
        this.storage = siteInfoStore;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            //db initialize
            db.execSQL(SmartOTPSiteInfoManager.decodeString(""));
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
