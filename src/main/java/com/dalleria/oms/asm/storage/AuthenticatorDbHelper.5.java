package com.dalleria.oms.asm.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;

public class AuthenticatorDbHelper {
    private SQLiteDatabase database;

    public AuthenticatorRecord queryRecord(String keyId) {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        OnePassLogger.i("", LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, ShortValueHolder.xorDecode("")).append(keyId).toString());
        Cursor cursor = null;
        try {
            writeMarker(false);
            String selection = new StringBuilder()
                    .insert(0, LocalFailCountContext.decode("")).append(keyId)
                    .append(ShortValueHolder.xorDecode("")).toString();
            cursor = database.query("", null, selection, null, null, null, null);
            if (cursor.getCount() != 1) {
                OnePassLogger.w("", LocalFailCountContext.decode(""),
                        new StringBuilder().insert(0, keyId).append(ShortValueHolder.xorDecode("")).toString());
                writeMarker(true);
                return null;
            }
            cursor.moveToFirst();
            AuthenticatorRecord record = readRecord(cursor);
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return record;
        } catch (Exception e) {
            OnePassLogger.e("", LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, ShortValueHolder.xorDecode("")).append(e.getMessage()).toString());
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        }
    }

    public TransactionRecord queryItem(String rpId, String userId) {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        Cursor cursor = null;
        if (rpId == null) {
            OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return null;
        }
        if (userId == null) {
            OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return null;
        }
        OnePassLogger.i("", LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, ShortValueHolder.xorDecode("")).append(rpId).toString());
        OnePassLogger.i("", LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, ShortValueHolder.xorDecode("")).append(userId).toString());
        try {
            writeMarker(false);
            String selection = new StringBuilder().insert(0, LocalFailCountContext.decode(""))
                    .append(rpId).append(ShortValueHolder.xorDecode("")).append("")
                    .append(LocalFailCountContext.decode("")).append(userId)
                    .append(ShortValueHolder.xorDecode("")).toString();
            cursor = database.query("", null, selection, null, null, null, null);
            int count = cursor.getCount();
            if (count == 0) {
                OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                writeMarker(true);
                OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return null;
            } else if (count == 1) {
                TransactionRecord transactionRecord = new TransactionRecord();
                cursor.moveToFirst();
                transactionRecord.setRequestId(RegisterInfoReader.getAaid(cursor));
                transactionRecord.setChannelId(RegisterInfoReader.getCallerId(cursor));
                transactionRecord.setSignature(RegisterInfoReader.getPersonaId(cursor));
                transactionRecord.setUserName(RegisterInfoReader.getAppId(cursor));
                transactionRecord.setPayload(RegisterInfoReader.getKeyHandle(cursor));
                transactionRecord.setOrigin(RegisterInfoReader.getKeyId(cursor));
                transactionRecord.setTimestamp(RegisterInfoReader.getCurrentTimestamp(cursor));
                writeMarker(true);
                OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return transactionRecord;
            } else {
                OnePassLogger.w("", LocalFailCountContext.decode(""),
                        new StringBuilder().insert(0, ShortValueHolder.xorDecode(""))
                        .append(rpId).append(LocalFailCountContext.decode(""))
                        .append(userId)
                        .append(ShortValueHolder.xorDecode(""))
                        .toString());
                writeMarker(true);
                OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return null;
            }
        } catch (Exception e) {
            OnePassLogger.e("", LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, ShortValueHolder.xorDecode("")).append(e.getMessage()).toString());
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        }
    }

    public byte[] queryBlob(String indexKey) {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        OnePassLogger.i("", ShortValueHolder.xorDecode(""),
                new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(indexKey).toString());
        String selection = new StringBuilder().insert(0, ShortValueHolder.xorDecode("")).append(indexKey)
                .append(LocalFailCountContext.decode("")).toString();
        Cursor cursor = null;
        try {
            writeMarker(false);
            cursor = database.query("", null, selection, null, null, null, null);
            if (cursor.getCount() != 1) {
                OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                writeMarker(true);
                OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                return null;
            }
            cursor.moveToFirst();
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return BlobColumnReader.getBlob(cursor);
        } catch (Exception e) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""),
                    new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(e.getMessage()).toString());
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        }
    }

    public short readShortValue() {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        Cursor cursor = null;
        try {
            writeMarker(false);
            cursor = database.query("", null, null, null, null, null, null);
            if (cursor.getCount() != 1) {
                OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                writeMarker(true);
                OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                return (short) -1;
            }
            cursor.moveToFirst();
            writeMarker(true);
            return ConfigTableReader.getAuthIndex(cursor);
        } catch (Exception e) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""),
                    new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(e.getMessage()).toString());
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return (short) -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        }
    }
}
