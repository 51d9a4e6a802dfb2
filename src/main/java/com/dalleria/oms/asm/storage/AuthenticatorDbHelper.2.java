package com.dalleria.oms.asm.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AuthenticatorDbHelper {
    private static final ReentrantLock lock = new ReentrantLock();
    private final String tableName2;
    private Context context;
    private SQLiteDatabase database;
    private SQLiteDatabase secondaryDb;

    boolean hasChanged() {
        String xordecoded = ShortValueHolder.xorDecode("");
        String dcode = LocalFailCountContext.decode("");

        OnePassLogger.d("", xordecoded, dcode);

        if (isAssetChanged()) {

            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.i("", xordecoded, dcode);

            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.d("", xordecoded, dcode);
            return false;
        }

        writeMarker(false);
        writeMarkerSafely(false);
        copyDatabaseFromAssets();
        writeMarkerSafely(false);

        this.database =
                SQLiteDatabase.openDatabase(
                        this.context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);

        String databaseSql = ShortValueHolder.xorDecode("");
        database.execSQL(databaseSql);

        this.secondaryDb =
                SQLiteDatabase.openDatabase(
                        this.context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);

        String secondarySql = LocalFailCountContext.decode("");
        secondaryDb.execSQL(secondarySql);

            AuthenticatorRecord[] mainItems = getRecordsFiltered(true);
            AuthenticatorRecord[] secondaryItems = loadEntries();

            if (secondaryItems.length != mainItems.length) {

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");

                OnePassLogger.i("", xordecoded, dcode);

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");

                OnePassLogger.d("", xordecoded, dcode);
                return true;
            }

            // Every secondary entry needs a main record with the same description
            for (int i = 0; i < secondaryItems.length; i++) {
                boolean found = false;
                for (int j = 0; j < mainItems.length; j++) {
                    if (secondaryItems[i].getDescription().compareToIgnoreCase(mainItems[j].getDescription()) == 0) {

                        xordecoded = ShortValueHolder.xorDecode("");
                        dcode = LocalFailCountContext.decode("");

                        OnePassLogger.i("", xordecoded, new StringBuilder().insert(0, dcode).append(secondaryItems[i].getDescription()).append(ShortValueHolder.xorDecode("")).append(mainItems[j].getDescription()).toString());

                        xordecoded = LocalFailCountContext.decode("");
                        dcode = ShortValueHolder.xorDecode("");

                        OnePassLogger.d("", xordecoded, dcode);
                            found = true;
                            break;
                    }
                }
                if (!found) {

                    xordecoded = LocalFailCountContext.decode("");
                    dcode = ShortValueHolder.xorDecode("");

                    OnePassLogger.i("", xordecoded, dcode);
                    if (secondaryItems.length != mainItems.length) {

                        xordecoded = LocalFailCountContext.decode("");
                        dcode = ShortValueHolder.xorDecode("");

                        OnePassLogger.i("", xordecoded, dcode);

                        xordecoded = LocalFailCountContext.decode("");
                        dcode = ShortValueHolder.xorDecode("");

                        OnePassLogger.d("", xordecoded, dcode);
                        return true;
                    } else {

                        xordecoded = LocalFailCountContext.decode("");
                        dcode = ShortValueHolder.xorDecode("");

                        OnePassLogger.d("", xordecoded, dcode);
                        return true;
                    }
                }
            }

            xordecoded = LocalFailCountContext.decode("");
            dcode = ShortValueHolder.xorDecode("");

            OnePassLogger.d("", xordecoded, dcode);
            return false;
    }

    public ArrayList<AuthDataRecord> loadItems() {
        Cursor cursor = null;

        String dcode = ShortValueHolder.xorDecode("");
        String xordecoded = LocalFailCountContext.decode("");

        OnePassLogger.d("", dcode, xordecoded);
        try {
            writeMarker(false);

            cursor = database.query(
                    "",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                ArrayList<AuthDataRecord> authDataRecordArrayList = new ArrayList<>();
                do {
                    AuthDataRecord onePassAuthData = new AuthDataRecord();
                    onePassAuthData.setUserId(TokenStore.getAaid(cursor));
                    onePassAuthData.setPayload(TokenStore.getAsmToken(cursor));
                    onePassAuthData.setKey(TokenStore.getUvToken(cursor));
                    authDataRecordArrayList.add(onePassAuthData);
                } while (cursor.moveToNext());
                writeMarker(true);
                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");
                OnePassLogger.d("", xordecoded, dcode);
                return authDataRecordArrayList;
            }
            writeMarker(true);
            dcode = ShortValueHolder.xorDecode("");
            xordecoded = LocalFailCountContext.decode("");
            OnePassLogger.w("", dcode, xordecoded);

            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.d("", xordecoded, dcode);
        } catch (Exception exception) {
            dcode = ShortValueHolder.xorDecode("");

            xordecoded = LocalFailCountContext.decode("");

            OnePassLogger.e("", dcode, new StringBuilder().insert(0, xordecoded).append(exception.getMessage()).toString());

            writeMarker(true);


            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.d("", xordecoded, dcode);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);

            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.d("", xordecoded, dcode);
        }
        return null;
    }

    public boolean saveItems(ArrayList<AuthDataRecord> items) {


            String xordecoded = ShortValueHolder.xorDecode("");
            String dcode = LocalFailCountContext.decode("");

            OnePassLogger.d("", xordecoded, dcode);
            if (items == null) {

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");

                OnePassLogger.w("", xordecoded, dcode);

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");

                OnePassLogger.d("", xordecoded, dcode);
                return false;
            } else if (items.size() == 0) {

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");

                OnePassLogger.w("", xordecoded, dcode);

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");

                OnePassLogger.d("", xordecoded, dcode);
                return false;
            } else {
                writeMarkerSafely(false);

                for (int i = 0; i < items.size(); i++) {
                    String whereClause = new StringBuilder().insert(0, ShortValueHolder.xorDecode("")).append(items.get(i).getUserId()).append(LocalFailCountContext.decode("")).toString();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("", items.get(i).getPayload());
                        values.put("", items.get(i).getKey());

                        if (secondaryDb.update("", values, whereClause, null) != 1) {


                            dcode = ShortValueHolder.xorDecode("");
                            xordecoded = LocalFailCountContext.decode("");

                            OnePassLogger.i("", dcode, xordecoded);
                            writeMarkerSafely(true);

                            xordecoded = ShortValueHolder.xorDecode("");
                            dcode = LocalFailCountContext.decode("");

                            OnePassLogger.d("", xordecoded, dcode);
                            return false;
                        }
                    } catch (SQLException sQLException) {
                        xordecoded = ShortValueHolder.xorDecode("");
                        dcode = LocalFailCountContext.decode("");

                        OnePassLogger.e("", xordecoded, new StringBuilder().insert(0, dcode).append(sQLException.getMessage()).toString());

                        writeMarkerSafely(true);

                        xordecoded = ShortValueHolder.xorDecode("");
                        dcode = LocalFailCountContext.decode("");

                        OnePassLogger.d("", xordecoded, dcode);
                        return false;
                    } catch (Exception exception) {
                        xordecoded = ShortValueHolder.xorDecode("");
                        dcode = LocalFailCountContext.decode("");

                        OnePassLogger.e("", xordecoded, new StringBuilder().insert(0, dcode).append(exception.getMessage()).toString());

                        writeMarkerSafely(true);

                        xordecoded = ShortValueHolder.xorDecode("");
                        dcode = LocalFailCountContext.decode("");

                        OnePassLogger.d("", xordecoded, dcode);
                        return false;
                    }
                }
                writeMarkerSafely(true);

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");

                OnePassLogger.d("", xordecoded, dcode);

                return true;
            }

    }

    public AuthenticatorRecord[] loadEntries() {

        String xordecoded = ShortValueHolder.xorDecode("");
        String dcode = LocalFailCountContext.decode("");

        OnePassLogger.d("", xordecoded, dcode);
        Cursor cursor = null;
        try {
            writeMarkerSafely(false);
            cursor = secondaryDb.query(
                    "",
                    null,
                    null,
                    null,
                    null,
                    null,
                    ""
            );
            int count = cursor.getCount();
            if (count <= 0) {

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");
                OnePassLogger.w("", xordecoded, dcode);
                writeMarkerSafely(true);

                xordecoded = ShortValueHolder.xorDecode("");
                dcode = LocalFailCountContext.decode("");

                OnePassLogger.d("", xordecoded, dcode);
                return null;
            }

            ArrayList<AuthenticatorRecord> authenticatorRecordArrayList = new ArrayList<>();

            cursor.moveToFirst();

            do {
                authenticatorRecordArrayList.add(readRecord(cursor));
            } while (cursor.moveToNext());


            final AuthenticatorRecord[] records = authenticatorRecordArrayList.toArray(new AuthenticatorRecord[count]);

            writeMarker(true);

            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.d("", xordecoded, dcode);
            return records;
        } catch (Exception exception) {
            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.e("", xordecoded, new StringBuilder().insert(0, dcode).append(exception.getMessage()).toString());
            writeMarkerSafely(true);

            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.d("", xordecoded, dcode);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            xordecoded = ShortValueHolder.xorDecode("");
            dcode = LocalFailCountContext.decode("");

            OnePassLogger.d("", xordecoded, dcode);
        }

        return null;
    }

}
