/*
 * open returns a new handle on every call, which the caller closes with close(db). Both close
 * overloads accept null, so finally blocks can call them unconditionally.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Opens the engine's local database (whitelist) in the files folder. */
public final class DatabaseManager {
    public static final String DB_NAME = "smartmedic.db";

    public static SQLiteDatabase open(Context context) {
        // getDatabasePath puts the file in the app's databases folder, and openOrCreateDatabase
        // creates the file when it is missing.
        return SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME).getPath(), null);
    }

    public static void close(Cursor cursor) {
        if (cursor != null) cursor.close();
    }

    public static void close(SQLiteDatabase db) {
        if (db != null) db.close();
    }
}
