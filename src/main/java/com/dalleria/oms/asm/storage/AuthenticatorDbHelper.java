/*
 * Keeps one process-wide helper over an authenticator SQLite store that is seeded from a bundled
 * asset. getInstance builds it, the constructor copies or migrates the file through
 * openOrCopyDatabase, and the instance is handed back only while isOpen reports true. Two handles
 * share the state: database carries most reads, writes and transactions, and secondaryDb, opened
 * by hasChanged, is used by saveRecords, saveItems and loadEntries. A digest of the asset kept in
 * default SharedPreferences decides whether hasChanged rebuilds the file and carries rows over.
 * The table methods wrap their work in marker writes made under a static lock, and most of them
 * report empty or failed results as null, false or -1 rather than throwing.
 */
package com.dalleria.oms.asm.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AuthenticatorDbHelper {
	/**
	 * Returned by name() and passed as both the log tag and the table argument by the later blob,
	 * insert and update methods.
	 */
	private static final String EMPTY = "";

	private final String tableName = "";
	private final String tableName2 = "";
	
	private final int version = 1;

	/**
	 * Used for database paths, assets and preferences. getInstance replaces it on each successful
	 * call and clearContext sets it to null. writeMarker dereferences it outside any try, so table
	 * methods throw NullPointerException until a context is set again.
	 */
	private Context context = null;
	/**
	 * Set only in the constructor: true when its first marker probe found the file at the database
	 * path and wrote to it, after which the primary handle was opened. isOpen reports it and
	 * getInstance discards the instance when it is false.
	 */
	private boolean busy = false;

	/**
	 * Primary handle, assigned in the constructor when busy becomes true and in hasChanged.
	 * Queries, inserts, updates, deletes and transactions go through it, and closeDb closes it
	 * without clearing the reference.
	 */
	private SQLiteDatabase database = null;
	/**
	 * Assigned only in hasChanged. If that never opened it, the three methods that use it hit a
	 * NullPointerException, which their catch blocks turn into false or null.
	 */
	private SQLiteDatabase secondaryDb = null;

	/**
	 * Static, so marker writes are serialised across the whole process and not just per instance.
	 * Both marker methods take it after building their byte arrays and release it before they
	 * return.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
	  
	/**
	 * Singleton slot written by getInstance under the class monitor. release reads it without
	 * taking that monitor.
	 */
	private static AuthenticatorDbHelper instance = null;

	/**
	 * Order matters: openOrCopyDatabase runs first, so the file is copied or migrated before
	 * writeMarker(false) probes it. The probe returns true only when the file exists and the write
	 * succeeds. Only then is the primary handle opened read-write, a statement run on it and busy
	 * set. When the asset is missing and no file exists, busy stays false and getInstance throws
	 * the object away.
	 */
	private AuthenticatorDbHelper(Context context) {
		OnePassLogger.d("", "", ShortValueHolder.xorDecode(""));
		this.context = context;

		openOrCopyDatabase();

		boolean isFailOnPrevTime = false;
		isFailOnPrevTime = writeMarker(isFailOnPrevTime);

		if (isFailOnPrevTime) {
			// Opened at the same database path the probe just wrote to. openOrCopyDatabase has
			// already closed any handle that hasChanged opened, so this reference replaces a
			// closed handle or null.
			database = SQLiteDatabase.openDatabase(this.context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			database.execSQL(LocalFailCountContext.decode(""));
			busy = true;
		} else {
			busy = false;
		}
		
		OnePassLogger.i("", "", ShortValueHolder.xorDecode("") + busy);

		// Written with true whatever the probe found, so construction ends with the true-form
		// marker whenever the file exists.
		writeMarker(true);
		OnePassLogger.d("", "", LocalFailCountContext.decode(""));
	}

	public String name() {
		return EMPTY;
	}

	/**
	 * Creates the helper on first use, then returns it only if isOpen is true. Otherwise the slot
	 * is cleared and null is returned, so the next call constructs again and reruns the whole open
	 * and migration sequence. Callers must handle null. A successful call also swaps in the
	 * caller's context, which later path, asset and preference lookups use.
	 */
	public static synchronized AuthenticatorDbHelper getInstance(Context context) {
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		
		if (instance == null) {
			instance = new AuthenticatorDbHelper(context);
			OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		}

		if ( instance == null || !instance.isOpen()) {
			instance = null;
		} else {
			instance.setContext(context);
		}
		
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		return instance;
	}

	/**
	 * Opens the file at the database path with RandomAccessFile, whose pointer starts at offset 0.
	 * With true it writes 15 zero bytes over the start of the file. With false it writes a
	 * zero-length array, so the file is only opened and closed. The return value is true when the
	 * file exists and the open, write and close succeed, and false when the file is missing or an
	 * IOException occurs. The argument only picks the bytes.
	 */
	private synchronized boolean writeMarker(boolean isFailOnPrevTime) {
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + isFailOnPrevTime);

		File db = new File(context.getDatabasePath("").getPath());
		
		byte[] zero = {};
		byte[] empty = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		lock.lock();
		
		if (db.exists()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(db, LocalFailCountContext.decode(""));

				if (isFailOnPrevTime) {
					raf.write(empty);
				} else {
					raf.write(zero);
				}

				raf.close();
			} catch (IOException e) {
				OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
				// The lock is released on this path as well as on the two below, because this one
				// returns before reaching them.
				lock.unlock();
				OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
				return false;
			}
			
			lock.unlock();
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			return true;
		} else {
			OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			lock.unlock();
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			return false;
		}
	}

	/**
	 * Makes the same write as writeMarker but returns nothing. A missing file or an IOException is
	 * only logged, and the lock is released once after the if block rather than on each branch.
	 * saveRecords, saveItems, loadEntries and hasChanged use this form where they do not need the
	 * outcome.
	 */
	private synchronized void writeMarkerSafely(boolean isFailOnPrevTime) {
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + isFailOnPrevTime);

		File db = new File(context.getDatabasePath("").getPath());
		
		byte[] zero = {};
		byte[] empty = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		lock.lock();
		
		if (db.exists()) {
			try {
				RandomAccessFile raf = new RandomAccessFile(db, LocalFailCountContext.decode(""));

				if (isFailOnPrevTime) {
					raf.write(empty);
				} else {
					raf.write(zero);
				}

				raf.close();
			} catch (IOException e) {
				OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
			}
		}
		
		lock.unlock();
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
	}

	/**
	 * getInstance calls this on each successful lookup. Path, asset and preference access use the
	 * new context from the next call onward.
	 */
	public void setContext(Context context) {
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		this.context = context;
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
	}

	/**
	 * Reports the constructor's outcome, not the handle's current state. closeDb and release leave
	 * it unchanged.
	 */
	public boolean isOpen() {
		OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + busy);
		return busy;
	}

	/**
	 * Copies the given rows into secondaryDb one insert at a time, with no transaction. A failure
	 * part way leaves the earlier rows in place: with three records whose second insert throws,
	 * the first row stays and false is returned. Null or empty input returns false before any
	 * marker write.
	 */
	public boolean saveRecords(ArrayList<TransactionRecord> records) {
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

		if (records == null) {
			OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			return false;
		} else if (records.size() == 0) {
			OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			return false;
		}

		boolean isFailOnPrevTime = false;
		isFailOnPrevTime = writeMarker(isFailOnPrevTime);

		for (int i = 0; i < records.size(); i++) {
			// The seven values are put in the same getter order that insertEntry uses.
			ContentValues args = new ContentValues();
			args.put("", records.get(i).getRequestId());
			args.put("", records.get(i).getChannelId());
			args.put("", records.get(i).getSignature());
			args.put("", records.get(i).getUserName());
			args.put("", records.get(i).getPayload());
			args.put("", records.get(i).getOrigin());
			args.put("", records.get(i).getTimestamp());

			try {
				// insertOrThrow normally throws on failure, but a -1 row id is handled as a
				// failure as well. A null secondaryDb ends up in the generic catch below.
				if (secondaryDb.insertOrThrow("", null, args) == -1)
				{
					isFailOnPrevTime = true;
					writeMarkerSafely(isFailOnPrevTime);
					return false;
				}
			} catch (SQLException e) {
				OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
				isFailOnPrevTime = true;
				writeMarkerSafely(isFailOnPrevTime);
				OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
				return false;
			} catch (Exception e) {
				OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
				isFailOnPrevTime = true;
				writeMarkerSafely(isFailOnPrevTime);
				OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
				return false;
			}
		}

		isFailOnPrevTime = true;
		writeMarkerSafely(isFailOnPrevTime);
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		return true;
	}

	/**
	 * Reads the whole primary table into TransactionRecords. Zero rows returns null rather than an
	 * empty list, and so does any exception, so callers cannot tell an empty table from a failure.
	 * The finally block writes the true marker again after each return, so each exit writes it
	 * twice.
	 */
	public ArrayList<TransactionRecord> loadRecords() {
		Cursor cursor = null;
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

		boolean isFailOnPrevTime = false;

		try {
			isFailOnPrevTime = writeMarker(isFailOnPrevTime);
			cursor = database.query("", null, null, null, null, null, null);

			if (cursor.getCount() == 0) {
				OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
				isFailOnPrevTime = true;
				writeMarker(isFailOnPrevTime);
				OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
				return null;
			}

			cursor.moveToFirst();
			ArrayList<TransactionRecord> records = new ArrayList<>();
			
			// The do-while is sound only because the count check above ensures that moveToFirst
			// landed on a row.
			do {
				TransactionRecord record = new TransactionRecord();
				// This pairing of RegisterInfoReader getters with TransactionRecord setters
				// matches the one in queryItem, so change both together.
				record.setRequestId(RegisterInfoReader.getAaid(cursor));
				record.setChannelId(RegisterInfoReader.getCallerId(cursor));
				record.setSignature(RegisterInfoReader.getPersonaId(cursor));
				record.setUserName(RegisterInfoReader.getAppId(cursor));
				record.setPayload(RegisterInfoReader.getKeyHandle(cursor));
				record.setOrigin(RegisterInfoReader.getKeyId(cursor));
				record.setTimestamp(RegisterInfoReader.getCurrentTimestamp(cursor));
				records.add(record);
				
			} while (cursor.moveToNext());

			isFailOnPrevTime = true;
			writeMarker(isFailOnPrevTime);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			return records;
		} catch (Exception e) {			
			OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
			isFailOnPrevTime = true;
			writeMarker(isFailOnPrevTime);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			isFailOnPrevTime = true;
			writeMarker(isFailOnPrevTime);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		}
	}

    /**
     * Returns false without touching the file when isAssetChanged reports that the stored digest
     * matches the asset. Otherwise the new digest is already stored, copyDatabaseFromAssets
     * rewrites its target from the asset, and both handles are opened read-write and each runs one
     * statement. The result then compares authenticator rows: getRecords(true) from the primary
     * handle against loadEntries from secondaryDb. True means the counts differ or some secondary
     * description has no case-insensitive match among the primary ones.
     */
    boolean hasChanged() {
        String xordecoded = ShortValueHolder.xorDecode("");
        String dcode = LocalFailCountContext.decode("");

        OnePassLogger.d("", xordecoded, dcode);

        // isAssetChanged returns true when the digests are equal, so this early return covers an
        // unchanged asset.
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

        // openOrCopyDatabase closes both of these handles after this method returns, whichever
        // result it gives.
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

            // Null from either reader, meaning no rows or an error, becomes an empty array. Two
            // empty tables therefore have equal lengths, skip the scan and give false, while an
            // empty primary side against three secondary rows gives true.
            AuthenticatorRecord[] mainItems = getRecords(true);
            AuthenticatorRecord[] secondaryItems = loadEntries();
            if (mainItems == null) {
                mainItems = new AuthenticatorRecord[0];
            }
            if (secondaryItems == null) {
                secondaryItems = new AuthenticatorRecord[0];
            }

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
                // Only secondary-to-primary matching is checked, so duplicates can hide a
                // difference. Secondary [A, A] against primary [A, B] has equal lengths, each A
                // finds a match, and the result is false.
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
                // Either branch below returns true, so the first unmatched secondary entry ends
                // the scan.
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

            // Reached only when every secondary description matched some primary one.
            xordecoded = LocalFailCountContext.decode("");
            dcode = ShortValueHolder.xorDecode("");

            OnePassLogger.d("", xordecoded, dcode);
            return false;
    }

    /**
     * Reads each primary table row into an AuthDataRecord using three TokenStore readers. A table
     * with rows returns the list, while zero rows and exceptions both fall through to the trailing
     * null. openOrCopyDatabase passes the result straight to saveItems, which treats null as a
     * failure and updates nothing.
     */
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
                // Returns from inside the try, so the finally block still runs and writes the
                // marker again.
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

    /**
     * Updates secondaryDb item by item, matching each item through a where clause built around its
     * user id and requiring exactly one affected row. If the second of three items matches
     * nothing, the first update stays applied and false is returned. Null or empty input returns
     * false before any marker write.
     */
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

                        // A user id that matches several rows makes update return more than 1,
                        // which is also treated as a failure even though those rows have already
                        // changed.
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

    /**
     * Reads every secondaryDb row through readRecord. A count of zero or less and any exception
     * both give null, never an empty array; the exception path reaches the null after the finally
     * block.
     */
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
                // readRecord writes the marker twice per row, so reading n rows adds 2n marker
                // writes on top of the two around the query.
                authenticatorRecordArrayList.add(readRecord(cursor));
            } while (cursor.moveToNext());


            // Giving toArray an array sized to count lets it fill that array in place. The sizes
            // agree because each row adds exactly one record.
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


    /**
     * Creates the database directory, deletes any existing target file, then streams the asset
     * into it in 4096-byte chunks. False is returned only when the asset cannot be opened. A copy
     * or close failure is logged and true is still returned, so true does not prove a complete
     * copy. The target is deleted before the asset is opened, so a missing asset leaves no file
     * behind.
     */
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
            // The loop ends when read returns -1 at the end of the asset. Each pass writes exactly
            // the bytes read, so a final partial read of 100 bytes writes 100, not 4096.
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

    /**
     * Copies one file in the database directory onto another, deleting the target first. False is
     * returned only when the source cannot be opened, and by then the target is already gone. Copy
     * and close errors are logged and still give true. openOrCopyDatabase closes both handles
     * before calling it.
     */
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

    /**
     * When the file at the database path exists, hasChanged picks the branch. On true, rows are
     * carried from the primary tables into secondaryDb, both handles are closed, copyDatabaseFile
     * runs and the digest is stored. On false, any open handles are only closed. Afterwards, if
     * the file is missing, the asset is copied in; a missing asset simply returns, and the
     * constructor's probe then leaves busy false.
     */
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
                // loadRecords returns null for an empty table and saveRecords rejects null, so an
                // empty table carries nothing over. saveItems with loadItems behaves the same way.
                saveRecords(loadRecords());
                saveItems(loadItems());
                if (database != null) {
                    database.close();
                }
                if (secondaryDb != null) {
                    secondaryDb.close();
                }
                // Runs after both closes. The constructor reopens the primary handle afterwards if
                // its marker probe succeeds.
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

        // Tested again after the branch above, so a file that is still missing or was removed
        // there is seeded from the asset.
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

    /**
     * Starts a non-exclusive transaction on the primary handle, with a DatabaseTransactionListener
     * bound to this helper, unless one is already active, so a second call before endTransaction
     * does not nest. Call markTransactionSuccessful and then endTransaction afterwards; ending
     * without the success mark rolls the changes back.
     */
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

    /**
     * Closes only the primary handle. secondaryDb stays open and the reference and busy are kept,
     * so isOpen still reports true and getInstance keeps returning this instance.
     */
    public void closeDb() {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        writeMarker(false);
        database.close();
        writeMarker(true);

        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
    }

    /**
     * A null in either argument returns false with no marker write. Otherwise both values are
     * concatenated into one selection. The count that delete returns is ignored, so true means
     * only that no exception was thrown, including when nothing matched.
     */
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

    /**
     * Unlike deleteRow, this does not check for null: string concatenation turns a null key into
     * the text null inside the selection. As in deleteRow, the deleted row count is ignored, and
     * true means only that no exception occurred.
     */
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



	/**
	 * This is the filtered form: rows are kept only if they appear in
	 * ASMProcessorActivity.ALLOWED_AAID_LIST, provided that list is set and not empty.
	 */
	public AuthenticatorRecord[] getRecords() {
		return getRecords(false);
	}

	/**
	 * Reads rows through readRecord. Zero rows leaves arr null, while rows that all fail the
	 * filter give an empty array, so the two cases can be told apart. Exceptions also give null.
	 * hasChanged passes true so that its comparison sees every row.
	 */
	public AuthenticatorRecord[] getRecords(boolean includeAll) {
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

		Cursor c = null;
		AuthenticatorRecord[] arr = null;

		ArrayList<AuthenticatorRecord> records;

		OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + includeAll);

		try {
			writeMarker(false);

			c = database.query("", null, null, null, null, null, "");

			if (c.getCount() > 0) {
				records = new ArrayList<AuthenticatorRecord>();

				c.moveToFirst();

				do {
					AuthenticatorRecord currRecords = readRecord(c);

					// Unless all records are requested, keep only those listed in ALLOWED_AAID_LIST
					if(!includeAll && ASMProcessorActivity.ALLOWED_AAID_LIST != null && ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0){
						String pattern = new String(currRecords.getDescription());

						for (int i = 0; i < ASMProcessorActivity.ALLOWED_AAID_LIST.length; i++) {
	                        if (ASMProcessorActivity.ALLOWED_AAID_LIST[i].equalsIgnoreCase(pattern)) {
	                        	records.add(currRecords);
	                            break;
	                        }
	                    }
	                    
	                    // Reading stops once the number of kept records equals the number of list
	                    // entries. With a two-entry list and rows X, A, B, C where A and B are
	                    // allowed, the loop breaks after B and C is never read. Duplicates fill
	                    // slots too: rows A, A, B keep A twice and B is dropped.
	                    if(ASMProcessorActivity.ALLOWED_AAID_LIST.length == records.size()) {
	                        break;
	                    }
					}
					else{
						records.add(currRecords);
					}
					
				} while (c.moveToNext());

				arr = records.toArray(new AuthenticatorRecord[records.size()]);
			} else {
				OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
			}

			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		} catch (Exception e) {
			arr = null;
			OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + e.getMessage());
			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		} finally {
			if (c != null) {
				c.close();
			}

			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		}

		return arr;
	}

	/**
	 * Builds one selection from the three arguments, runs a DISTINCT query with a one-column
	 * projection and returns the app id of each row. It returns null when nothing matches or an
	 * error occurs. The array is sized to the cursor's count, so every slot gets a value.
	 */
	public String[] findStrings(String aaid, String userId, String cred) {
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

		Cursor c = null;
		String[] arr = null;

		OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + aaid + ShortValueHolder.xorDecode("") + userId + LocalFailCountContext.decode("") + cred);

		try {
			writeMarker(false);

			StringBuilder qry = new StringBuilder();
			qry.append(ShortValueHolder.xorDecode("") + aaid + LocalFailCountContext.decode("") + "");
			qry.append(ShortValueHolder.xorDecode("") + userId + LocalFailCountContext.decode(""));
			qry.append(ShortValueHolder.xorDecode("") + cred + LocalFailCountContext.decode(""));

			String[] args = new String[1];
			args[0] = "";
			c = database.query(true, "", args, qry.toString(), null, null, null, null, null);

			if (c.moveToFirst()) {
				arr = new String[c.getCount()];

				int i = 0;
				do {
					String appId = RegisterInfoReader.getAppId(c);

					arr[i++] = appId;
				} while (c.moveToNext());
			} else {
				OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
			}

			writeMarker(true);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		} catch (Exception e) {
			arr = null;
			OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
			writeMarker(true);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		} finally {
			if (c != null) {
				c.close();
			}

			writeMarker(true);
			OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		}

		return arr;
	}

	/**
	 * Maps the row the caller positioned into an AuthenticatorRecord, without moving or closing
	 * the cursor. The 21 setters run in the same order as insertRecord's puts. Several reader
	 * names differ from the setters they feed, for example getAaid feeds setDescription and
	 * getIcon feeds setAsmVersions. When changing a column, go by this pairing rather than by the
	 * names.
	 */
	private AuthenticatorRecord readRecord(Cursor c) {
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

		AuthenticatorRecord record = new AuthenticatorRecord();

		writeMarker(false);
		record.setDescription(AuthenticatorInfoReader.getAaid(c));
		record.setAttachmentHint(AuthenticatorInfoReader.getAuthenticatorIndex(c));
		record.setAuthenticatorType(AuthenticatorInfoReader.getAsmVersions(c));
		record.setUserEnrolled(AuthenticatorInfoReader.isUserEnrolled(c));
		record.setSecondFactorOnly(AuthenticatorInfoReader.hasSettings(c));
		record.setIcon(AuthenticatorInfoReader.getAssertionScheme(c));
		record.setAuthenticationAlg(AuthenticatorInfoReader.getAuthenticationAlg(c));
		record.setSupportedExtensionIds(AuthenticatorInfoReader.getSupportedExtensionIds(c));
		record.setSettingsFlags(AuthenticatorInfoReader.getUserVerification(c));
		record.setAuthenticatorIndex(AuthenticatorInfoReader.getKeyProtection(c));
		record.setTcDisplay(AuthenticatorInfoReader.getMatcherProtection(c));
		record.setUserVerification((int) AuthenticatorInfoReader.getAttachmentHint(c));
		record.setHasSettings(AuthenticatorInfoReader.isSecondFactorOnly(c));
		record.setRoamingAuthenticator(AuthenticatorInfoReader.isRoamingAuthenticator(c));
		record.setTcContentType(AuthenticatorInfoReader.getAuthenticatorType(c));
		record.setKeyProtection(AuthenticatorInfoReader.getTcDisplay(c));
		record.setAaid(AuthenticatorInfoReader.getTcContentType(c));
		record.setAssertionScheme(AuthenticatorInfoReader.getColumnWithEmptyName(c));
		record.setTitle(AuthenticatorInfoReader.getTitle(c));
		record.setAttestationTypes(AuthenticatorInfoReader.getDescription(c));
		record.setAsmVersions(AuthenticatorInfoReader.getIcon(c));

		writeMarker(true);
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

		return record;
	}

	/**
	 * Looks up a row by the authenticator index appended to the selection. Exactly one row yields
	 * a record. Zero or several rows are logged and give null, and so does any exception.
	 */
	public AuthenticatorRecord getRecord(short authenticatorIndex) {
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

		AuthenticatorRecord record = null;
		Cursor c = null;

		try {
			writeMarker(false);

			String selection = ShortValueHolder.xorDecode("") + authenticatorIndex;
			c = database.query("", null, selection, null, null, null, null);

			// Several matches are treated like none, so a duplicated index makes the record
			// unreachable through this method.
			if (c.getCount() == 1) {
				c.moveToFirst();
				record = readRecord(c);
			} else {
				OnePassLogger.w("", LocalFailCountContext.decode(""), authenticatorIndex + ShortValueHolder.xorDecode(""));
			}

			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		} catch (Exception e) {
			record = null;
			OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + e.getMessage());
			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		} finally {
			if (c != null) {
				c.close();
			}

			writeMarker(true);
			OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		}

		return record;
	}

	/**
	 * Ends the primary handle's transaction only if one is active, so an extra call leaves the
	 * database untouched. The changes commit only if markTransactionSuccessful ran inside the same
	 * transaction; otherwise they are rolled back.
	 */
	public void endTransaction() {
		
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
		writeMarker(false);

		OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + database.inTransaction());

		if (database.inTransaction()) {
			database.endTransaction();
		}

		OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + database.inTransaction());

		writeMarker(true);
		OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
	}


    /**
     * Has the same shape as getRecord, but the key is a string placed inside the selection text.
     * Any count other than one returns null.
     */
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

    /**
     * Both arguments are required, and a null returns null before any marker write. Zero rows and
     * several rows both give null and differ only in the log. Exactly one row is mapped with the
     * same reader pairing that loadRecords uses.
     */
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

    /**
     * Returns TokenStore.getAsmToken for the single row matching indexKey, and null for any other
     * count or for an exception.
     */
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
            // The return expression is evaluated before the finally block closes the cursor, so
            // the blob is read while the cursor is still open.
            return TokenStore.getAsmToken(cursor);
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

    /**
     * Expects the table to hold exactly one row and returns the short that
     * ConfigTableReader.getAuthIndex reads from it. Zero or several rows, or any exception, give
     * -1, so a stored -1 looks the same as a failure to the caller.
     */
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
            // Evaluated before the finally block closes the cursor. This path skips the trailing
            // debug log that the other exits write.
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

        // Stays null in the several-rows branch, so the single return below serves both one match
        // and many.
        String keyHandle = null;
        Cursor cursor = null;
        try {
            writeMarker(false);

            // The five values are concatenated into the selection in parameter order. A null
            // argument becomes the text null instead of matching a NULL column.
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
                // Read after the marker write but before the finally block closes the cursor.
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

            // moveToFirst fails on an empty result, so no match gives null rather than a
            // zero-length array.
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

            // The array is sized to the row count. Each pass stores one key handle and advances i
            // only when another row follows, returning on the last one. Three rows fill result[0],
            // result[1] and result[2] and return after the third.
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

            // This is the one-key counterpart of queryValues: the selection holds a single value,
            // and the same collection loop gathers key handles.
            String where = new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(keyColumn).append(StringDecoder.decode("")).toString();
            cursor = database.query(
                    "",
                    null,
                    where,
                    null, null, null, null);

            // An empty result returns null; callers never get a zero-length array.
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

            // appId and token are concatenated into one selection in that order.
            String where = new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(appId).append(StringDecoder.decode("")).append("").append(LocalFailCountContext.decode("")).append(token).append(StringDecoder.decode("")).toString();
            cursor = database.query(
                    "",
                    null,
                    where,
                    null, null, null, null);

            // An empty result is logged at info level here, not as a warning, and null is
            // returned.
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
                // Collects key ids rather than key handles; otherwise the loop works as in
                // queryValues.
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

    /**
     * Returns TokenStore.getUvToken for the one row matching prompt. The success path has no
     * true-marker write of its own, so the finally block supplies it. Exceptions fall through to
     * the trailing null.
     */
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
            // Read before the finally block closes the cursor.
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

    /**
     * Inserts one AuthenticatorRecord into the primary table, putting the 21 fields in the order
     * readRecord uses. The getters run before the try, so a null record throws
     * NullPointerException to the caller. Inside the try, a -1 row id or an exception gives false.
     */
    public boolean insertRecord(AuthenticatorRecord record) {
        OnePassLogger.d(EMPTY, ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));

        // The four boolean fields are stored as integers, 1 when set and 0 when clear.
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
        contentValues.put("", record.getTcDisplay());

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

    /**
     * Inserts one TransactionRecord with the seven getters in saveRecords' order, but into the
     * primary handle. The entry is logged through toString before anything else, so a null entry
     * throws at once. Insert failures give false.
     */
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

    /**
     * For each record that getRecords() returns after the allow-list filter, inserts a row holding
     * its description and a new token string from TokenStore.buildTokenString. The same
     * ContentValues object is reused and filled by both puts on each pass. When getRecords returns
     * null, true is returned without any insert. The first failure returns false, and earlier rows
     * are kept.
     */
    public boolean insertAllRecords() {
        OnePassLogger.d(EMPTY, LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));

        ContentValues v = new ContentValues();
        AuthenticatorRecord[] authRecords = getRecords();
        String str;

        writeMarker(false);
        // The null check in the loop condition ends the loop at once when getRecords found no
        // rows.
        for (int i = 0; authRecords != null && i < authRecords.length; i++) {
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

    /**
     * Marks the primary handle's active transaction for commit. Outside a transaction it does
     * nothing beyond the two marker writes.
     */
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

    /**
     * Sets one short column on the row matched by prompt. Success requires exactly one changed
     * row. Zero matches give false, and so do several matches, although in that case the rows have
     * already been updated.
     */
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

    /**
     * No where clause is passed, so every row receives the value, yet only a count of exactly one
     * returns true. With two rows both are updated and false is returned; an empty table also
     * gives false.
     */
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

    /**
     * Follows the same exactly-one-row rule as updateShort, but stores a byte array in the row
     * matched by prompt.
     */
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

    /**
     * Follows the same exactly-one-row rule, storing a string value in the row matched by key. A
     * null key becomes the text null in the selection.
     */
    public boolean updateValue(String key, String value) {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + key);
        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + value);
        ContentValues contentValues = new ContentValues();
        writeMarker(false);
        try {
            String selection = LocalFailCountContext.decode("") + key + ShortValueHolder.xorDecode("");
            contentValues.put("", value);
            if (database.update("", contentValues, selection, null) != 1) {
                OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                writeMarker(true);
                OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + e.getMessage());
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return false;
        }
        writeMarker(true);
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        return true;
    }

    /**
     * A null key returns false with no marker write. Otherwise the delete's row count is ignored,
     * so true also covers a key that matched nothing.
     */
    public boolean deleteRecord(String key) {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        if (key == null) {
            OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + key);
        writeMarker(false);
        try {
            String selection = ShortValueHolder.xorDecode("") + key + LocalFailCountContext.decode("");
            database.delete("", selection, null);
        } catch (Exception e) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return false;
        }
        writeMarker(true);
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        return true;
    }

    /**
     * Clears the existing instance's context but keeps the instance in the singleton slot, so the
     * next getInstance gives the same object a context again. Until then, methods that reach
     * writeMarker throw NullPointerException. The database handles stay open.
     */
    public static void release() {
        AuthenticatorDbHelper helper = instance;
        if (helper != null) {
            helper.clearContext();
        }
    }

    public void clearContext() {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        context = null;
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
    }

    // Returns true when the stored asset digest matches the current one;
    // otherwise stores the current digest and returns false.
    private boolean isAssetChanged() {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""),
                LocalFailCountContext.decode(""));
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String expectedAssetDigest = sharedPreferences.getString("", "");
        String currentAssetDigest = computeAssetDigest();
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")
                + expectedAssetDigest);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("")
                + currentAssetDigest);

        // When computeAssetDigest returns null, equals gives false, so a failed digest counts as a
        // change on every call and overwrites the stored value.
        if (!expectedAssetDigest.equals(currentAssetDigest)) {
            OnePassLogger.w("", ShortValueHolder.xorDecode(""),
                    LocalFailCountContext.decode(""));
            // The new digest is committed before hasChanged copies the asset or migrates any rows.
            // If that work stops part way, the next start finds matching digests and skips it.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("", currentAssetDigest);
            editor.commit();
            OnePassLogger.d("", ShortValueHolder.xorDecode(""),
                    LocalFailCountContext.decode(""));
            return false;
        }

        OnePassLogger.d("", ShortValueHolder.xorDecode(""),
                LocalFailCountContext.decode(""));
        return true;
    }

    /**
     * Recomputes the asset digest and stores it. openOrCopyDatabase calls this after
     * copyDatabaseFile, and commit writes the value synchronously.
     */
    private void saveAssetDigest() {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String assetDigest = computeAssetDigest();
        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + assetDigest);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("", assetDigest);
        editor.commit();
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
    }

    /**
     * Hashes the asset in 4 KB reads with the MessageDigest algorithm named by the decoded string
     * and returns lowercase hex with two digits per byte. Any failure, including an unknown
     * algorithm or a missing asset, gives null.
     */
    public String computeAssetDigest() {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        byte[] hash = null;

        try {
            InputStream ins =
                    context.getAssets().open("");

            byte[] buffer = new byte[1024 * 4];
            MessageDigest digest = MessageDigest.getInstance(LocalFailCountContext.decode(""));
            int len;

            do {
                len = ins.read(buffer);
                // read may return fewer bytes than the buffer holds, so only len bytes are hashed.
                // A read of 0 is skipped without ending the loop, which stops only at -1.
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }

            } while (len != -1);

            ins.close();

            hash = digest.digest();

        } catch (Exception e) {
            OnePassLogger.e("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + e.getMessage());
        }
        if (hash == null) {
            OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
            return null;
        }
        String hexString = "";
        for (byte b : hash) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. Byte
            // 0x0A gives 266, then 10a, then 0a; byte -1 gives 255 + 256 = 511, then 1ff, then ff.
            hexString += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        }
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        return hexString;
    }

    /**
     * Returns RegisterInfoReader.readEntry for each row matching key, or null for no match or an
     * error. Unlike the four-argument queryValues, it collects entries rather than key handles.
     */
    public String[] queryValues(String key) {
        OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        OnePassLogger.i("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + key);
        Cursor cursor = null;
        try {
            writeMarker(false);
            String selection = LocalFailCountContext.decode("")
                    + key + ShortValueHolder.xorDecode("");
            cursor = database.query("", null, selection, null, null, null, null);
            if (!cursor.moveToFirst()) {
                OnePassLogger.w("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                writeMarker(true);
                OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
                return null;
            }
            String str[] = new String[cursor.getCount()];
            int i = 0;
            do {
                // The array was sized to the cursor's count, so i reaches exactly that count when
                // moveToNext fails.
                str[i++] = RegisterInfoReader.readEntry(cursor);
            } while (cursor.moveToNext());

            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
            return str;

        } catch (Exception ex) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + ex.getMessage( ));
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

    /**
     * Matches all four arguments. Zero rows return null at once. Exactly one row returns
     * RegisterInfoReader.readValue, which is evaluated before the finally block closes the cursor.
     */
    public String selectValue(String namespace, String appId, String username, String key) {
        OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + namespace);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + appId);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + username);
        OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + key);
        Cursor cursor = null;
        try {
            writeMarker(false);
            String selection = ShortValueHolder.xorDecode("") + namespace + LocalFailCountContext.decode("") + "" +
                    ShortValueHolder.xorDecode("") + appId + LocalFailCountContext.decode("") + "" +
                    ShortValueHolder.xorDecode("") + username + LocalFailCountContext.decode("") + "" +
                    ShortValueHolder.xorDecode("") + key + LocalFailCountContext.decode("");
            cursor = database.query("", null, selection, null, null, null, null);
            switch (cursor.getCount()) {
                case 0:
                    OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                    writeMarker(true);
                    OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
                    return null;
                case 1:
                    cursor.moveToFirst();
                    writeMarker(true);
                    return RegisterInfoReader.readValue(cursor);
                // Several rows fall out of the empty default case, log the key and reach the
                // trailing null, just as exceptions do.
                default:
            }
            OnePassLogger.w("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + key + ShortValueHolder.xorDecode(""));
            writeMarker(true);
        } catch (Exception ex) {
            OnePassLogger.e("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode("") + ex.getMessage());
            writeMarker(true);
            OnePassLogger.d("", LocalFailCountContext.decode(""), ShortValueHolder.xorDecode(""));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            writeMarker(true);
            OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
        }

        return null;
    }

    /**
     * The class extends nothing, so onCreate and onUpgrade are plain methods, not framework
     * callbacks, and both bodies are empty.
     */
    public void onCreate(SQLiteDatabase database) {}

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

}
