/*
 * SQLite helper for one table of detected packages, held as a single instance per process. Rows
 * are inserted for each detection, read back newest first as maps from column name to string, and
 * pruned once their package is gone. The KEY_* constants index both these maps and the label that
 * renewalVList adds.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The scan verdicts (V list): one row a detected package. */
public final class DBManager extends SQLiteOpenHelper {
    public static final String KEY_NAME = "name", KEY_PACKAGE = "package", KEY_VERDICT = "verdict", KEY_TYPE = "type",
            KEY_TIME = "time", KEY_LABEL = "label";
    private static DBManager instance;

    private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** One instance a process; an empty name keeps the database in memory. */
    public static synchronized DBManager getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Later calls ignore their name and version, so the first caller decides which database is
        // opened; only the application context is kept.
        if (instance == null)
            instance = new DBManager(context.getApplicationContext(), name == null || name.isEmpty() ? null : name, factory, version);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package column has no unique constraint, so inserting the same package twice stores
        // two rows.
        db.execSQL("CREATE TABLE vlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT, verdict TEXT, type TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored row and rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS vlist");
        onCreate(db);
    }

    public void deleteVList() {
        getWritableDatabase().delete("vlist", null, null);
    }

    public void deleteVList(String packageName) {
        // String.valueOf turns a null package into the text "null", so the query never binds a
        // null argument.
        getWritableDatabase().delete("vlist", "package = ?", new String[]{String.valueOf(packageName)});
    }

    public boolean checkVList(String packageName) {
        Cursor c = getReadableDatabase().query("vlist", new String[]{"_id"}, "package = ?", new String[]{String.valueOf(packageName)}, null, null, null);
        try {
            // True when at least one row matches; the cursor is closed in finally even if the move
            // throws.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void insertVList(String name, String packageName, String verdict, String type) {
        ContentValues v = new ContentValues();
        v.put(KEY_NAME, name);
        v.put(KEY_PACKAGE, packageName);
        v.put(KEY_VERDICT, verdict);
        v.put(KEY_TYPE, type);
        // The time is stored as epoch milliseconds and is read back later as a string.
        v.put(KEY_TIME, System.currentTimeMillis());
        getWritableDatabase().insert("vlist", null, v);
    }

    public ArrayList<Map<String, String>> getVList() {
        return query(null, null);
    }

    /** Rows that carry a verdict (a threat was named). */
    public ArrayList<Map<String, String>> getMalwareList() {
        // In SQL a null verdict does not satisfy <> '', so null and empty verdicts are both left
        // out.
        return query("verdict <> ''", null);
    }

    public ArrayList<Map<String, String>> getVListWithLimit(int limit) {
        return query(null, String.valueOf(limit));
    }

    public ArrayList<Map<String, String>> getMalwareListWithLimit(int limit) {
        return query("verdict <> ''", String.valueOf(limit));
    }

    private ArrayList<Map<String, String>> query(String where, String limit) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("vlist", new String[]{KEY_NAME, KEY_PACKAGE, KEY_VERDICT, KEY_TYPE, KEY_TIME},
                where, null, null, null, "_id DESC", limit);
        try {
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                // Every column, time included, is read as a string.
                for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
                list.add(row);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Drops the rows of packages no longer installed and adds each remaining row's app label. */
    public ArrayList<Map<String, String>> renewalVList(PackageManager pm, ArrayList<Map<String, String>> list) {
        ArrayList<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : list) {
            try {
                // The label is written into the caller's own map, so the rows of the input list
                // change as well.
                row.put(KEY_LABEL, String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(row.get(KEY_PACKAGE), 0))));
                out.add(row);
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled package is removed from the table as well as left out of the
                // returned list.
                deleteVList(row.get(KEY_PACKAGE));
            }
        }
        return out;
    }

    public void closeDatabase() {
        close();
    }
}
