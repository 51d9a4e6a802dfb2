/*
 * Names the columns of the certificate table and reads one row's values from an Android Cursor
 * that is already on that row; each reader looks its column up by name on every call.
 */
package com.dalleria.oms.auth.storage2;

import android.database.Cursor;

public class CertTable {
    public static final String CERT_TABLE = "certtble";
    public static final String CERT = "cert";
    public static final String SEQ = "seq";
    public static final String AAID = "aaid";
    /**
     * Returns the aaid column as raw bytes, exactly as the row stores them.
     */
    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID));
    }
    public static byte[] readCert(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(CERT));
    }
    public static int readSeq(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(SEQ));
    }

    public static String getLabel() {
        return com.dalleria.oms.auth.command.RegisterCmd.decodeString(""); }

    public static String getRegistrationTag() {  return com.dalleria.oms.asm.command.AppRegistration.decryptString(""); }
}
