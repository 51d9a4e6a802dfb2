package com.dalleria.oms.asm.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;

public class AuthenticatorDbHelper {
    private static final String	EMPTY							= "";
    private SQLiteDatabase database;

    public byte[] loadBlob(String prompt) {
        OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        OnePassLogger.i(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")
                + prompt);

        String selection = ShortValueHolder.xorDecode("")
                + prompt + LocalFailCountContext.decode("");

        Cursor cursor = null;

        try {
            writeMarker(false);

            cursor = database.query(EMPTY, null, selection, null, null, null, null);
			/*
			 * Exactly one row is expected for the prompt value; anything else yields no blob.
			 */
            if (cursor.getCount() != 1) {
                OnePassLogger.w(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                writeMarker(true);
                OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                return null;
            }

            cursor.moveToFirst();

            OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return TokenStore.getUvToken(cursor);
        } catch (Exception e) {
            OnePassLogger.e(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")+e.getMessage());
            writeMarker(true);
            OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        }

        return null;
    }

    public boolean insertRecord(AuthenticatorRecord record) {
        OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

        final int TRUE = 1;
        final int FALSE = 0;

        ContentValues contentValues = new ContentValues();

        writeMarker(false);
        contentValues.put("", record.getDescription());
        contentValues.put("", record.getAttachmentHint());
        contentValues.put("", record.getAuthenticatorType());

        if ( record.isUserEnrolled() ) {
            contentValues.put("", TRUE);
        } else {
            contentValues.put("", FALSE);
        }

        if ( record.isSecondFactorOnly() ) {
            contentValues.put("", TRUE);
        } else {
            contentValues.put("", FALSE);
        }

        contentValues.put("", record.getIcon());
        contentValues.put("", record.getAuthenticationAlg());
        contentValues.put("", record.getSupportedExtensionIds());
        contentValues.put("", record.getSettingsFlags());
        contentValues.put("", record.getAuthenticatorIndex());
        contentValues.put("", record.getMatcherProtection());

        contentValues.put("", record.getUserVerification());


        if ( record.hasSettings() ) {
            contentValues.put("", TRUE);
        } else {
            contentValues.put("", FALSE);
        }

        if ( record.isRoamingAuthenticator() ) {
            contentValues.put("", TRUE);
        } else {
            contentValues.put("", FALSE);
        }

        contentValues.put("", record.getTcContentType());
        contentValues.put("", record.getKeyProtection());
        contentValues.put("", record.getAaid());
        contentValues.put("", record.getAssertionScheme());
        contentValues.put("", record.getTitle());
        contentValues.put("", record.getAttestationTypes());
        contentValues.put("", record.getAsmVersions());


        try {
            long rowId = database.insertOrThrow(EMPTY, null, contentValues);
            if (rowId == -1L) {
                writeMarker(true);
                OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")+e.getMessage());
            writeMarker(true);
            OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }

        writeMarker(true);
        OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        return true;
    }

    public boolean insertEntry(TransactionRecord entry) {
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

        ContentValues v = new ContentValues();

        OnePassLogger.i(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("")+entry.toString());

        writeMarker(false);
        v.put("", entry.getRequestId());
        v.put("", entry.getChannelId());
        v.put("", entry.getSignature());
        v.put("", entry.getUserName());
        v.put("", entry.getPayload());
        v.put("", entry.getOrigin());
        v.put("", entry.getTimestamp());

        try {
            long rowId = database.insertOrThrow(EMPTY, null, v);

            if (rowId == -1L) {
                OnePassLogger.w(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                writeMarker(true);
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("")+e.getMessage());
            writeMarker(true);
            OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return false;
        }

        writeMarker(true);
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

        return true;
    }

    public boolean insertAllRecords() {
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

        ContentValues v = new ContentValues();
        AuthenticatorRecord[] authRecords = getRecords();
        String str;

        writeMarker(false);
        for (int i = 0; i < authRecords.length; i++) {
            v.put("", authRecords[i].getDescription());
            str = TokenStore.buildTokenString();
            v.put("", str);
            try {
                long rowId = database.insertOrThrow(EMPTY, null, v);
                if (rowId == -1L) {
                    writeMarker(true);
                    OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                    return false;
                }
            } catch (Exception e) {
                OnePassLogger.e(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("")+e.getMessage());
                writeMarker(true);
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return false;
            }
        }
        writeMarker(true);
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        return true;
    }

    public void markTransactionSuccessful() {
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        writeMarker(false);
        OnePassLogger.i(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("")+database.inTransaction());
        if (database.inTransaction()) {
            database.setTransactionSuccessful();
        }
        writeMarker(true);
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
    }

    public boolean updateShort(String prompt, short val) {
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        OnePassLogger.i(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("")+prompt);
        try {
            ContentValues values = new ContentValues();
            writeMarker(false);

            String whereClause =  LocalFailCountContext.decode("")+prompt+ ShortValueHolder.xorDecode("");
            values.put("", val);
            int rows = database.update(EMPTY, values, whereClause, null);

            if (rows != 1) {
                OnePassLogger.w(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                writeMarker(true);
                OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("")+e.getMessage());
            writeMarker(true);
            OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return false;
        }
        writeMarker(true);
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        return true;
    }

    public boolean updateAllShort(short val) {
        OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

        try {
            ContentValues values = new ContentValues();

            writeMarker(false);

            values.put("", val);
            int rows = database.update(EMPTY, values, null, null);

            if (rows != 1) {
                OnePassLogger.w(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                writeMarker(true);
                OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")+e.getMessage());
            writeMarker(true);
            OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }

        writeMarker(true);
        OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        return true;
    }

    public boolean updateBlob(String prompt, byte[] uvToken) {
        OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        OnePassLogger.i(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")+prompt);
        try {
            ContentValues values = new ContentValues();

            writeMarker(false);

            String whereClause = ShortValueHolder.xorDecode("")+prompt+ LocalFailCountContext.decode("");
            values.put("", uvToken);
            int rows = database.update(EMPTY, values, whereClause, null);
            if (rows != 1) {
                OnePassLogger.w(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                writeMarker(true);
                OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")+e.getMessage());
            writeMarker(true);
            OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }
        writeMarker(true);
        OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        return true;
    }
}
