package com.dalleria.oms.asm.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AuthenticatorDbHelper {
	private static final String EMPTY = "";

	private final String tableName = "";
	private final String tableName2 = "";
	
	private final int version = 1;

	private Context context = null;
	private boolean busy = false;

	private SQLiteDatabase database = null;
	private SQLiteDatabase secondaryDb = null;

	private static final ReentrantLock lock = new ReentrantLock();
	  
	private static AuthenticatorDbHelper instance = null;

	private AuthenticatorDbHelper(Context context) {
		OnePassLogger.d("", "", ShortValueHolder.xorDecode(""));
		this.context = context;

		openOrCopyDatabase();

		boolean isFailOnPrevTime = false;
		isFailOnPrevTime = writeMarker(isFailOnPrevTime);

		if (isFailOnPrevTime) {
			database = SQLiteDatabase.openDatabase(this.context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			database.execSQL(LocalFailCountContext.decode(""));
			busy = true;
		} else {
			busy = false;
		}
		
		OnePassLogger.i("", "", ShortValueHolder.xorDecode("") + busy);

		writeMarker(true);
		OnePassLogger.d("", "", LocalFailCountContext.decode(""));
	}

	public String name() {
		return EMPTY;
	}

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

	public void setContext(Context context) {
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
		this.context = context;
		OnePassLogger.d("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode(""));
	}

	public boolean isOpen() {
		OnePassLogger.i("", ShortValueHolder.xorDecode(""), LocalFailCountContext.decode("") + busy);
		return busy;
	}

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
			ContentValues args = new ContentValues();
			args.put("", records.get(i).getRequestId());
			args.put("", records.get(i).getChannelId());
			args.put("", records.get(i).getSignature());
			args.put("", records.get(i).getUserName());
			args.put("", records.get(i).getPayload());
			args.put("", records.get(i).getOrigin());
			args.put("", records.get(i).getTimestamp());

			try {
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
			
			do {
				TransactionRecord record = new TransactionRecord();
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
}
