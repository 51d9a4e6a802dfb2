/*
 * Reads registration rows from an Android Cursor. The column and table constants match the lookups
 * made by the typed readers, and every reader acts on the cursor's current row. readEntry and
 * readValue are plain aliases for the key-handle and key-id readers. The four text getters return
 * external decoder output for local literals. A static helper reverses an alternating two-key XOR
 * applied from the end of a string.
 */
package com.dalleria.oms.asm.storage;

import android.database.Cursor;

import com.dalleria.oms.auth.command2.AuthSigner;
import com.dalleria.oms.auth.utility.crypto.MessageEncoder;

public class RegisterInfoReader {
    public static final String registerInfoTable = "registerinfotbl";
    public static final String keyHandleColumn = "keyhandle";
    public static final String currentTimestampColumn = "currenttimestamp";
    public static final String appIdColumn = "appid";
    public static final String callerIdColumn = "callerid";
    public static final String keyIdColumn = "keyid";
    public static final String personaIdColumn = "personaid";
    public static final String aaidColumn = "aaid";

    public static String getKeyHandle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(keyHandleColumn));
    }

    /**
     * The timestamp is read as a 64-bit long, so it holds values such as millisecond counts
     * without truncation, unlike values read with getInt.
     */
    public static long getCurrentTimestamp(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(currentTimestampColumn));
    }

    public static String getAppId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(appIdColumn));
    }

    public static String getCallerId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(callerIdColumn));
    }

    public static String getKeyId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(keyIdColumn));
    }

    public static String getPersonaId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(personaIdColumn));
    }

    /**
     * Alias: returns exactly what getKeyHandle returns for the same row.
     */
    public static String readEntry(Cursor cursor) {
        return getKeyHandle(cursor);
    }

    /**
     * Alias: returns exactly what getKeyId returns for the same row.
     */
    public static String readValue(Cursor cursor) {
        return getKeyId(cursor);
    }

    public static String getAaid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(aaidColumn));
    }

    /**
     * Paired with getSecretPrefix through the same MessageEncoder.decodeText decoder, while
     * getLeadingKey and getSeparator both use AuthSigner.decryptString.
     */
    public static String getTrailingKey() {
        String key60 = "";
        return MessageEncoder.decodeText(key60);
    }

    public static String getLeadingKey() {
        String key61 = "";
        return AuthSigner.decryptString(key61);
    }

    public static String getSeparator() {
        String key63 = "";
        return AuthSigner.decryptString(key63);
    }

    public static String getSecretPrefix() {
        String key62 = "";
        return MessageEncoder.decodeText(key62);
    }

    // Decodes from the end, XOR-ing characters alternately with two fixed keys.
    public static String xorDecode(String s) {
        // Same loop as AuthenticatorRecord.xorDecode but with different keys: the last character
        // is XOR-ed with 0x78, the one before it with 0x50, and so on toward the front. In a
        // 5-character input, indexes 4, 2 and 0 get 0x78 and indexes 3 and 1 get 0x50. Because XOR
        // is its own inverse, applying the method twice returns the original string.
        int length = s.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = s.charAt(index);
            int previous = index - 1;
            chars[index] = (char) (current ^ 0x78);
            // Only odd-length inputs reach this break, on their first character, so an even-length
            // input instead ends the loop when index drops to -1.
            if (previous < 0) {
                break;
            }
            index -= 2;
            chars[previous] = (char) (s.charAt(previous) ^ 0x50);
        }
        return new String(chars);
    }
}
