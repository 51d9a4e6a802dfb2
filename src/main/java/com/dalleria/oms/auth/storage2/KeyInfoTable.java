/*
 * Provides column names and per-column Cursor readers for a key-info table that links a key id to
 * its AAID, sign counter and key-handle access token. Each getter resolves its column by name on a
 * cursor the caller has already moved onto a row. The table name and DDL come from decode helpers
 * rather than from the constants.
 */
package com.dalleria.oms.auth.storage2;

import android.database.Cursor;

import com.priretec.fido.bytes.ByteArrayUtil;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

public class KeyInfoTable {

    public static final String TABLE_NAME = "keyinfotbl";
    public static final String KEY_ID = "keyid";
    public static final String SIGN_COUNTER = "signcounter";
    public static final String AAID = "aaid";
    public static final String KH_ACCESS_TOKEN = "khaccesstoken";

    public static String getTableName() {
        return Sha1Digest.decodeStrings("");
    }

    public static String getCreateTableSql() {
        return ByteArrayUtil.decodeString("");
    }

    public static byte[] getKeyId(Cursor getTransactionCursor) {
        return getTransactionCursor.getBlob(getTransactionCursor.getColumnIndex(KEY_ID));
    }

    /**
     * Returns the counter as a plain int, and nothing in this class increments or stores it.
     */
    public static int getSignCounter(Cursor getTransactionCursor) {
        return getTransactionCursor.getInt(getTransactionCursor.getColumnIndex(SIGN_COUNTER));
    }

    public static byte[] getAaid(Cursor getTransactionCursor) {
        return getTransactionCursor.getBlob(getTransactionCursor.getColumnIndex(AAID));
    }

    public static byte[] getKhAccessToken(Cursor getKeyCursor) {
        return getKeyCursor.getBlob(getKeyCursor.getColumnIndex(KH_ACCESS_TOKEN));
    }

}
