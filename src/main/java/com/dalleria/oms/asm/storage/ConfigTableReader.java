/*
 * Reads a configuration table through an Android Cursor: it has one column constant, a table name,
 * a short reader for the auth index, and three text getters. Each text getter returns the output
 * of an external decoder on a local literal, computed on every call.
 */
package com.dalleria.oms.asm.storage;

import android.database.Cursor;

import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.storage2.PairRecord;

public class ConfigTableReader {
    public static final String authIndexColumn = "authindex";
    public static final String configTableName = "configtbl";

    /**
     * The cursor must be on a row of the configuration table; the index is read as a 16-bit short.
     */
    public static short getAuthIndex(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(authIndexColumn));
    }

    public static String getTablePrefix() {
        String key21 = "";
        return AppRegistration.decryptString(key21);
    }

    /**
     * Uses the same AppRegistration.decryptString decoder as getTablePrefix, but with its own
     * literal, so the two results need not be equal.
     */
    public static String getTableSuffix() {
        String key22 = "";
        return AppRegistration.decryptString(key22);
    }

    /**
     * The text comes from PairRecord.decodeText rather than AppRegistration, the decoder behind
     * the two table-name getters.
     */
    public static String getSettingsKey() {
        String key19 = "";
        return PairRecord.decodeText(key19);
    }
}
