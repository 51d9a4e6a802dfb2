/*
 * Names the columns of the configuration table that holds token data and reads one row's values
 * from an Android Cursor. Creation time comes back as a 64-bit long, while lifetime and the
 * user-verify flag come back as 32-bit ints.
 */
package com.dalleria.oms.auth.storage2;

import android.database.Cursor;

public class TokenTable {
    public static final String CONFIG_TABLE = "configtble";
    public static final String USER_VERIFY = "userverify";
    public static final String TOKEN_CREATION_TIME = "tokencreationtime";
    public static final String AAID = "aaid";
    public static final String TOKEN_LIFETIME = "tokenlifetime";
    public static final String PASSCODE = "passcode";
    public static final String TOKEN_VALUE = "tokenvalue";

    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID));
    }
    /**
     * Returns the fixed code 0, against 1 from the method below. Because the two codes differ,
     * callers can tell the states apart by plain int equality.
     */
    public static int getUnverifiedState() {
        return 0;
    }
    public static int getVerifiedState() {
        return 1;
    }
    public static byte[] readPasscode(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(PASSCODE));
    }
    public static long readTokenCreationTime(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(TOKEN_CREATION_TIME));
    }
    public static int readTokenLifetime(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(TOKEN_LIFETIME));
    }
    public static byte[] readTokenValue(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(TOKEN_VALUE));
    }
    public static int readUserVerify(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(USER_VERIFY));
    }

    /**
     * Passes the call on to a decoder in another class.
     */
    public static String getConfigName() { return com.dalleria.oms.asm.storage.AuthenticatorRecord.xorDecode(""); }

    public static String getDescriptor() { return com.dalleria.oms.auth.command.UserNameKeyHandle.unscramble(""); }
}
