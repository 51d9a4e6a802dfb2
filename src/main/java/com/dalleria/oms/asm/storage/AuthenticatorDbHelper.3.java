package com.dalleria.oms.asm.storage;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public class AuthenticatorDbHelper {
    private static final ReentrantLock lock = new ReentrantLock();
    private final String tableName2;
    private Context context;
    private boolean busy;
    private SQLiteDatabase database;
    private SQLiteDatabase secondaryDb;

    boolean copyDatabaseFromAssets() {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        String[] names = {""};
        File dbDir = new File(context.getDatabasePath(names[0]).getParent());
        dbDir.mkdirs();
        File dbFile = new File(dbDir, names[0]);
        if (dbFile.exists()) {
            dbFile.delete();
        }
        InputStream input;
        try {
            input = context.getAssets().open("");
        } catch (IOException ex) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + ex.getMessage());
            input = null;
        }
        if (input == null) {
            OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return false;
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(dbFile);
            byte[] buffer = new byte[4096];
            for (int read = input.read(buffer, 0, 4096); read > 0; read = input.read(buffer, 0, 4096)) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception ex2) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + ex2.getMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex2) {
                OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + ex2.getMessage());
            }
        }
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        return true;
    }

    boolean copyDatabaseFile() {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        File dbDir = new File(context.getDatabasePath("").getParent());
        File targetFile = new File(dbDir, "");
        File sourceFile = new File(dbDir, "");

        if (targetFile.exists()) {
            targetFile.delete();
        }

        FileOutputStream output = null;
        FileInputStream input;
        try {
            input = new FileInputStream(sourceFile);
        } catch (IOException ex2) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + ex2.getMessage());
            input = null;
        }
        if (input == null) {
            return false;
        }
        try {
            output = new FileOutputStream(targetFile);
            byte[] buffer = new byte[4096];
            for (int read = input.read(buffer, 0, 4096); read > 0; read = input.read(buffer, 0, 4096)) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception ex) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + ex.getMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException ex2) {
                OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + ex2.getMessage());
            }
        }

        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        return true;
    }

    private void openOrCopyDatabase() {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        String[] names = {""};
        File dbDir = new File(context.getDatabasePath(names[0]).getParent());
        dbDir.mkdirs();
        File dbFile = new File(dbDir, names[0]);

        if (dbFile.exists()) {
            OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            if (hasChanged()) {
                OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                // Carry the stored data over while the database file is replaced.
                loadRecords();
                saveRecords(loadRecords());
                saveItems(loadItems());
                if (database != null) {
                    database.close();
                }
                if (secondaryDb != null) {
                    secondaryDb.close();
                }
                copyDatabaseFile();
                saveAssetDigest();
            } else {
                if (database != null) {
                    database.close();
                }
                if (secondaryDb != null) {
                    secondaryDb.close();
                }
            }
        }

        if (!dbFile.exists()) {
            InputStream input;
            try {
                input = context.getAssets().open(names[0]);
            } catch (IOException ex2) {
                OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + ex2.getMessage());
                input = null;
            }
            if (input == null) {
                return;
            }
            FileOutputStream output = null;

            try {
                output = new FileOutputStream(dbFile);
                byte[] buffer = new byte[4096];
                for (int read = input.read(buffer, 0, 4096); read > 0; read = input.read(buffer, 0, 4096)) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } catch (Exception ex2) {
                OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + ex2.getMessage());
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ex2) {
                    OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + ex2.getMessage());
                }
            }
        }

        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
    }

    public void beginTransaction() {

        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        writeMarker(false);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + database.inTransaction());
        if (!database.inTransaction()) {
            database.beginTransactionWithListenerNonExclusive(new DatabaseTransactionListener(this));
        }
        writeMarker(true);
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
    }

    public void endTransaction() {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        writeMarker(false);
        database.close();
        writeMarker(true);

        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
    }

    public boolean deleteRow(final String remarks, final String secret) {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        if (remarks == null) {
            OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }
        if (secret == null) {
            OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }
        writeMarker(false);
        try {
            final String s = ShortValueHolder.xorDecode("") + remarks + LocalFailCountContext.decode("") + "" + ShortValueHolder.xorDecode("") + secret + LocalFailCountContext.decode("");
            database.delete("", s, null);
        } catch (Exception ex) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + ex.getMessage());
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }
        writeMarker(true);
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

        return true;
    }

    public boolean deleteByKey(String key) {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + key);

        try {
            writeMarker(false);
            final String where = LocalFailCountContext.decode("") + key + ShortValueHolder.xorDecode("");
            this.database.delete("", where, null);
        } catch (Exception ex2) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + ex2.getMessage());
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return false;
        }
        writeMarker(true);
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        return true;
    }


}
