package com.dalleria.oms.asm.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;

public class AuthenticatorDbHelper {

    private SQLiteDatabase database;

    /**
     * Returns the value of the single row matching all five fields,
     * or null when no row or more than one row matches.
     */
    public String queryValue(String appId, String userId, String isAuthTx,
                             String svcName, String isOptAuth) {
        OnePassLogger.d("",
                LocalFailCountContext.decode(""),
                StringDecoder.decode(""));

        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(appId).toString());
        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(userId).toString());
        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(isAuthTx).toString());
        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(svcName).toString());
        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(isOptAuth).toString());

        String keyHandle = null;
        Cursor cursor = null;
        try {
            writeMarker(false);

            String where = new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(appId).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(userId).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(isAuthTx).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(svcName).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(isOptAuth).append(StringDecoder.decode("")).toString();
            cursor = database.query(
                    "",
                    null,
                    where,
                    null, null, null, null);

            int count = cursor.getCount();
            if (count == 0) {
                OnePassLogger.w("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                writeMarker(true);
                OnePassLogger.d("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                return null;
            }

            if (count == 1) {
                cursor.moveToFirst();
                writeMarker(true);
                OnePassLogger.d("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                keyHandle = RegisterInfoReader.getKeyHandle(cursor);
            } else {
                OnePassLogger.w("",
                        LocalFailCountContext.decode(""),
                        new StringBuilder().insert(0, StringDecoder.decode("")).append(userId).append(LocalFailCountContext.decode("")).append(isOptAuth).append(StringDecoder.decode("")).toString());
                writeMarker(true);
                OnePassLogger.d("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
            }
            return keyHandle;
        } catch (Exception e) {
            OnePassLogger.e("",
                    LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, StringDecoder.decode("")).append(e.getMessage()).toString());
            writeMarker(true);
            OnePassLogger.d("",
                    LocalFailCountContext.decode(""),
                    StringDecoder.decode(""));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("",
                    LocalFailCountContext.decode(""),
                    StringDecoder.decode(""));
        }
    }

    /**
     * Returns the values of all rows matching the four fields, or null when none match.
     */
    public String[] queryValues(String appId, String userId, String isAuthTx, String svcName) {
        OnePassLogger.d("",
                LocalFailCountContext.decode(""),
                StringDecoder.decode(""));

        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(appId).toString());
        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(userId).toString());
        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(isAuthTx).toString());
        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(svcName).toString());

        String[] result = null;
        Cursor cursor = null;
        try {
            writeMarker(false);

            String where = new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(appId).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(userId).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(isAuthTx).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(svcName).append(StringDecoder.decode("")).toString();
            cursor = database.query(
                    "",
                    null,
                    where,
                    null, null, null, null);

            if (!cursor.moveToFirst()) {
                OnePassLogger.w("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                writeMarker(true);
                OnePassLogger.d("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                return null;
            }

            result = new String[cursor.getCount()];
            int i = 0;
            do {
                String kh = RegisterInfoReader.getKeyHandle(cursor);
                int idx = i + 1;
                result[i] = kh;
                if (cursor.moveToNext()) {
                    i = idx;
                } else {
                    writeMarker(true);
                    OnePassLogger.d("",
                            LocalFailCountContext.decode(""),
                            StringDecoder.decode(""));
                    return result;
                }
            } while (true);
        } catch (Exception e) {
            OnePassLogger.e("",
                    LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, StringDecoder.decode("")).append(e.getMessage()).toString());
            writeMarker(true);
            OnePassLogger.d("",
                    LocalFailCountContext.decode(""),
                    StringDecoder.decode(""));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("",
                    LocalFailCountContext.decode(""),
                    StringDecoder.decode(""));
        }
    }

    /**
     * Returns the values of all rows matching the given key, or null when none match.
     */
    public String[] queryList(String keyColumn) {
        OnePassLogger.d("",
                LocalFailCountContext.decode(""),
                StringDecoder.decode(""));

        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(keyColumn).toString());

        String[] result = null;
        Cursor cursor = null;
        try {
            writeMarker(false);

            String where = new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(keyColumn).append(StringDecoder.decode("")).toString();
            cursor = database.query(
                    "",
                    null,
                    where,
                    null, null, null, null);

            if (!cursor.moveToFirst()) {
                OnePassLogger.w("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                writeMarker(true);
                OnePassLogger.d("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                return null;
            }

            result = new String[cursor.getCount()];
            int i = 0;
            do {
                String val = RegisterInfoReader.getKeyHandle(cursor);
                int idx = i + 1;
                result[i] = val;
                if (cursor.moveToNext()) {
                    i = idx;
                } else {
                    writeMarker(true);
                    OnePassLogger.d("",
                            LocalFailCountContext.decode(""),
                            StringDecoder.decode(""));
                    return result;
                }
            } while (true);
        } catch (Exception e) {
            OnePassLogger.e("",
                    LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, StringDecoder.decode("")).append(e.getMessage()).toString());
            writeMarker(true);
            OnePassLogger.d("",
                    LocalFailCountContext.decode(""),
                    StringDecoder.decode(""));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("",
                    LocalFailCountContext.decode(""),
                    StringDecoder.decode(""));
        }
    }

    /**
     * Returns the key ids of all rows matching the two fields, or null when none match.
     */
    public String[] queryStrings(String appId, String token) {
        OnePassLogger.d("",
                LocalFailCountContext.decode(""),
                StringDecoder.decode(""));

        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(appId).toString());
        OnePassLogger.i("",
                LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, StringDecoder.decode("")).append(token).toString());

        String[] result = null;
        Cursor cursor = null;
        try {
            writeMarker(false);

            String where = new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(appId).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(token).append(StringDecoder.decode("")).toString();
            cursor = database.query(
                    "",
                    null,
                    where,
                    null, null, null, null);

            if (!cursor.moveToFirst()) {
                OnePassLogger.i("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                writeMarker(true);
                OnePassLogger.d("",
                        LocalFailCountContext.decode(""),
                        StringDecoder.decode(""));
                return null;
            }

            result = new String[cursor.getCount()];
            int i = 0;
            do {
                String kid = RegisterInfoReader.getKeyId(cursor);
                int idx = i + 1;
                result[i] = kid;
                if (cursor.moveToNext()) {
                    i = idx;
                } else {
                    writeMarker(true);
                    OnePassLogger.d("",
                            LocalFailCountContext.decode(""),
                            StringDecoder.decode(""));
                    return result;
                }
            } while (true);
        } catch (Exception e) {
            OnePassLogger.e("",
                    LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, StringDecoder.decode("")).append(e.getMessage()).toString());
            writeMarker(true);
            OnePassLogger.d("",
                    LocalFailCountContext.decode(""),
                    StringDecoder.decode(""));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("",
                    LocalFailCountContext.decode(""),
                    StringDecoder.decode(""));
        }
    }
}
