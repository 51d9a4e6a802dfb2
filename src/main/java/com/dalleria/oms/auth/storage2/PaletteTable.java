/*
 * Names the palette table and reads its key columns from an Android Cursor on the current row.
 * Three more readers each take a short from the column whose name is held in PREFIX, SUFFIX or
 * SEPARATOR.
 */
package com.dalleria.oms.auth.storage2;

import android.database.Cursor;

public class PaletteTable {
    public static final String TABLE_NAME = "pallettetbl";
    public static final String AAID_COLUMN = "aaid";
    public static final String SEQ_COLUMN = "seq";
    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }
    public static int readSeq(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(SEQ_COLUMN));
    }
    public static final String PREFIX = "";

    public static short readShortValue(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(PREFIX));
    }
    public static final String SUFFIX = "";

    public static final String SEPARATOR = "";

    /**
     * Both label getters only pass the call on to decoders in other classes and return their
     * output unchanged.
     */
    public static String getPlaceholder() {
        return com.dalleria.oms.auth.command.Version2.decodeText(""); }

    public static String getLabel() {
        return com.dalleria.oms.auth.command.UserNameKeyHandle.unscramble(""); }

    /**
     * Does the same lookup as readShortValue but through SUFFIX, and it resolves the column name
     * again on each call.
     */
    public static short readAltShortValue(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(SUFFIX));
    }

    public static short readThirdShortValue(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(SEPARATOR));
    }
}
