/*
 * Maps rows of an Android SQLite authenticator table to typed values. The string constants name
 * its columns, and each static getter looks one column up by name on a Cursor the caller has
 * already moved onto a row, then reads it with the matching Cursor type. The table name and
 * creation SQL come from decode helpers instead of the constants. Nothing is cached, so every call
 * resolves the column index again.
 */
package com.dalleria.oms.auth.storage2;

import android.database.Cursor;

import com.priretec.fido.core.crypto.SignatureVerifier;
import com.dalleria.oms.auth.utility.crypto.CertificateFieldParser;

/**
 * 인증장치 별 AAID, 인증기 지원 알고리즘과 같은 인증장치 특성 정보 존재.
 */
public class AuthenticatorTable {


    /**
     * The value comes from SignatureVerifier.decodeXorString, and TABLE_NAME is not read here.
     */
    public static String getTableName() {
        return SignatureVerifier.decodeXorString("");
    }

    /**
     * The DDL text comes from CertificateFieldParser.xorDecodeTag, and no code here ties the
     * columns it creates to the constants below.
     */
    public static String getCreateTableSql() {
        return CertificateFieldParser.xorDecodeTag("");
    }

    /**
     * getColumnIndex returns -1 for a name missing from the cursor's projection, so the query that
     * produced the cursor must select this column.
     */
    public static byte[] getAaid(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getBlob(getAuthenticatorCursor.getColumnIndex(AAID));
    }

    /**
     * The value is stored as a blob and only its first byte is returned, so an empty blob throws
     * ArrayIndexOutOfBoundsException and a NULL column, read as null, throws NullPointerException.
     */
    public static byte getAuthenticatorIndex(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getBlob(getAuthenticatorCursor.getColumnIndex(AUTHENTICATOR_INDEX))[0];
    }

    public static int getAttestFull(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getInt(getAuthenticatorCursor.getColumnIndex(ATTEST_FULL));
    }

    public static int getAttestSurrogate(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getInt(getAuthenticatorCursor.getColumnIndex(ATTEST_SURROGATE));
    }

    public static byte[] getAttestPrivKey(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getBlob(getAuthenticatorCursor.getColumnIndex(ATTEST_PRIV_KEY));
    }

    public static byte[] getContentType(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getBlob(getAuthenticatorCursor.getColumnIndex(CONTENT_TYPE));
    }

    /**
     * This and the other short getters read with getShort, so the stored code is expected to fit
     * in 16 bits.
     */
    public static short getAuthenticationAlg(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getShort(getAuthenticatorCursor.getColumnIndex(AUTHENTICATION_ALG));
    }

    public static short getAuthenticatorType(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getShort(getAuthenticatorCursor.getColumnIndex(AUTHENTICATOR_TYPE));
    }

    public static short getAuthenticatorVersion(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getShort(getAuthenticatorCursor.getColumnIndex(AUTHENTICATOR_VERSION));
    }

    public static short getMatcherProtection(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getShort(getAuthenticatorCursor.getColumnIndex(MATCHER_PROTECTION));
    }

    /**
     * Follows the same single-byte blob rule as getAuthenticatorIndex and returns a signed Java
     * byte, so a stored 0xFF comes back as -1.
     */
    public static byte getMaxKeyHandles(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getBlob(getAuthenticatorCursor.getColumnIndex(MAX_KEY_HANDLES))[0];
    }

    public static short getPublicKeyAlg(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getShort(getAuthenticatorCursor.getColumnIndex(PUBLIC_KEY_ALG));

    }

    /**
     * Returns the value as read, and nothing here increments the counter or writes it back.
     */
    public static int getRegCounter(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getInt(getAuthenticatorCursor.getColumnIndex(REG_COUNTER));
    }

    public static short getTcDisplay(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getShort(getAuthenticatorCursor.getColumnIndex(TC_DISPLAY));
    }

    public static int getUserVerification(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getInt(getAuthenticatorCursor.getColumnIndex(USER_VERIFICATION));
    }

    public static byte[] getWrapKey(Cursor getAuthenticatorCursor) {
        return getAuthenticatorCursor.getBlob(getAuthenticatorCursor.getColumnIndex(WRAP_KEY));
    }

    public static short getKeyProtection(Cursor authenticatorCursor) {
        return authenticatorCursor.getShort(authenticatorCursor.getColumnIndex(KEY_PROTECTION));
    }

    /**
     * The getters above look up columns by these names, so a cursor must expose columns with
     * exactly these names for the lookups to succeed.
     */
    public static final String WRAP_KEY = "wrapkey";
    public static final String ATTEST_SURROGATE = "attestsurrogate";
    public static final String TC_DISPLAY = "tcdisplay";
    public static final String TABLE_NAME = "authenticatortbl";
    public static final String REG_COUNTER = "regcounter";
    public static final String USER_VERIFICATION = "userverification";
    public static final String MATCHER_PROTECTION = "matcherprotection";
    public static final String PUBLIC_KEY_ALG = "publickeyalg";
    public static final String AAID = "aaid";
    public static final String AUTHENTICATOR_INDEX = "authenticatorindex";
    public static final String AUTHENTICATOR_VERSION = "authenticatorversion";
    public static final String MAX_KEY_HANDLES = "maxkeyhandles";
    public static final String AUTHENTICATION_ALG = "authenticationalg";
    public static final String KEY_PROTECTION = "keyprotection";
    public static final String CONTENT_TYPE = "contenttype";
    public static final String ATTEST_PRIV_KEY = "attestprivkey";
    public static final String ATTEST_FULL = "attestfull";
    public static final String AUTHENTICATOR_TYPE = "authenticatortype";
}
