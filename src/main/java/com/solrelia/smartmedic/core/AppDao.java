/*
 * lookup opens the database through DatabaseManager and runs one parameterised query. It closes
 * both the cursor and the database in finally, returning null when there is no row or on any
 * error.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/** Reads the risk category and score of a permission from the engine database. */
public final class AppDao {
    public Map lookup(Context context, String permission) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = DatabaseManager.open(context);
            // The name is bound as a parameter, so quotes in it need no escaping; only the first
            // matching row is read.
            c = db.rawQuery("SELECT category, score FROM permission WHERE name = ?", new String[]{permission});
            if (!c.moveToFirst()) return null;
            // Both columns are read as strings, the score included.
            Map<String, String> row = new HashMap<>();
            row.put("category", c.getString(0));
            row.put("score", c.getString(1));
            return row;
        } catch (Exception e) {
            return null;
        } finally {
            DatabaseManager.close(c);
            DatabaseManager.close(db);
        }
    }
}
