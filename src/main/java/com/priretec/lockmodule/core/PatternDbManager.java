/*
 * Stores and reads pattern-lock records in a local SQLite table through an Android SQLiteDatabase
 * obtained from PatternDbHelper. Each single-statement method opens the database when the shared
 * database field is not already open, runs one query or change, and closes the helper in a finally
 * block, so no connection is held between calls. Reads map the columns of a row into a
 * PatternRecord. Writes run between beginTransaction, markTransactionSuccessful and
 * endTransaction, so an exception thrown before the mark leaves the change rolled back.
 * savePattern, getPatternCount and deleteAllPatterns are built on those methods, so they open and
 * close the database once for every inner call they make. Most failures are logged and returned as
 * null, false or zero rather than thrown.
 */
package com.priretec.lockmodule.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.model.PatternRecord;
import com.priretec.lockmodule.StringDecoder;
import com.dalleria.common.logger.OnePassLogger;

import java.util.ArrayList;
import java.util.List;

public class PatternDbManager {

    /**
     * Passed as the first argument to every OnePassLogger call in this class.
     */
    private static final String TAG = "DBManager"; // 로그 태그

    /**
     * SQLite 테이블 및 컬럼 명칭
     */
    public static final String TABLE_NAME = "PATTERN_LOCK"; // 현재 SQLite 테이블 명칭
    /**
     * updatePattern matches rows on this column through a bound "?" argument, and savePattern
     * treats an existing record with the same id as the row to update.
     */
    public static final String ID_COLUMN = "PATTERN_ID"; // id 컬럼 명칭
    /**
     * Both insertPattern and updatePattern write -1 to this column for every row they touch.
     */
    public static final String INDEX_COLUMN = "PATTERN_INDEX"; // Index 컬럼 명칭
    /**
     * insertPattern and updatePattern refuse a null or empty hash before opening the database.
     */
    public static final String HASH_COLUMN = "PATTERN_HASH"; // 패턴 Hash 컬럼 명칭
    /**
     * Filled from PatternRecord.getSequence() when saving; a null or empty value makes insert and
     * update return false.
     */
    public static final String SR_COLUMN = "PATTERN_SR"; // 패턴 SR 컬럼 명칭
    /**
     * Negative counts are rejected by insertPattern and updatePattern; any value from zero up is
     * stored as given.
     */
    public static final String WRONG_COLUMN = "PATTERN_WRONG"; // 잘못 입력된 횟수 카운트 컬럼 명칭
    /**
     * isPatternRegisteredByIndex and isPatternRegisteredById decide registration by whether this
     * column holds a non-empty string.
     */
    public static final String TIME_COLUMN = "PATTERN_TIME"; // 패턴 등록 시간 컬럼 명칭
    /**
     * The three resolve columns are not validated; they are written and read back as plain strings
     * and may be null.
     */
    public static final String RESOLVE1_COLUMN = "PATTERN_RESOLVE1";
    public static final String RESOLVE2_COLUMN = "PATTERN_RESOLVE2";
    public static final String RESOLVE3_COLUMN = "PATTERN_RESOLVE3";

    public static final int MAX_WRONG_COUNT = 3;
    public static final int DATABASE_VERSION = 2; // DB 버전
    private static final String DATABASE_NAME = "PatternLockDB.db"; // DB 명칭

    /**
     * Kept only so that openDatabase can build a new PatternDbHelper each time it opens.
     */
    private Context context;
    /**
     * Replaced on every openDatabase call; closeDatabase closes through this helper rather than
     * through the database object.
     */
    private PatternDbHelper dbHelper;
    /**
     * Shared by every method between an open and the matching close; it stays non-null after
     * closing, which is why isDatabaseOpen also checks isOpen().
     */
    private SQLiteDatabase database;

    /**
     * Only stores the context; no database is opened until the first query or write.
     */
    public PatternDbManager(Context dbContext) {
        OnePassLogger.d(TAG, "DBManager", PatternManager.decode(""));
        context = dbContext;
        OnePassLogger.d(TAG, "DBManager", StringDecoder.decode(""));
    }

    /**
     * Builds a fresh helper and asks it for a writable database on every call. Callers ignore the
     * return value, so after a failed open the query they run next throws, and their own catch
     * turns that into null or false.
     */
    private PatternDbManager openDatabase() throws SQLException {
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        try {
            dbHelper = new PatternDbHelper(context);
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "failed to Open SQL");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return null;
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return this;
    }

    /**
     * The isOpen check skips closing again when the connection is already closed; if database is
     * still null, the call throws inside the try and is only logged.
     */
    private void closeDatabase() {
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        try {
            if (database.isOpen()) {
                dbHelper.close();
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "failed to Close SQL");
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
    }

    /**
     * Both tests are needed: database is null before the first open, and it stays non-null but
     * closed after closeDatabase.
     */
    private boolean isDatabaseOpen() {
        return (database != null && database.isOpen());
    }

    /**
     * Returns one PatternRecord per row of the query, in cursor order. An empty result gives an
     * empty list, while any exception, including a missing column from getColumnIndexOrThrow,
     * discards the rows already read and returns null.
     */
    public ArrayList<PatternRecord> getAllPatterns() {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        ArrayList<PatternRecord> patternList = new ArrayList<>();
        // These locals are overwritten for each row before its record is built, so their starting
        // values never reach a record.
        int patternIndex = 0;
        String patternHash = null;
        String patternSr = null;
        int wrongCount = 0;
        String date = null;
        String resolve1 = null;
        String resolve2 = null;
        String resolve3 = null;
        String patternId = null;
        try {
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            // The query text comes only from PatternManager.decode with no bound arguments; its
            // rows must carry every column read below, or getColumnIndexOrThrow throws.
            Cursor cursor = database.rawQuery(PatternManager.decode(""), null);
            // moveToNext starts from before the first row, so zero rows simply skip the loop with
            // no separate check.
            while (cursor.moveToNext()) {
                patternIndex = cursor.getInt(cursor.getColumnIndexOrThrow(INDEX_COLUMN));
                patternHash = cursor.getString(cursor.getColumnIndexOrThrow(HASH_COLUMN));
                patternSr = cursor.getString(cursor.getColumnIndexOrThrow(SR_COLUMN));
                wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow(WRONG_COLUMN));
                date = cursor.getString(cursor.getColumnIndexOrThrow(TIME_COLUMN));
                resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE1_COLUMN));
                resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE2_COLUMN));
                resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE3_COLUMN));
                patternId = cursor.getString(cursor.getColumnIndexOrThrow(ID_COLUMN));
                // Constructor order is index, id, hash, sequence, wrong count, time, then the
                // three resolve values; savePattern reads the same fields back through the
                // getters.
                PatternRecord patternRecord = new PatternRecord(patternIndex, patternId, patternHash, patternSr, wrongCount, date, resolve1, resolve2, resolve3);
                patternList.add(patternRecord);
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternIndex);
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternId);
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + wrongCount);
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + date);
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve1);
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve2);
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve3);
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return null;
        } finally {
            // Runs on both the normal and the null-returning path, so the connection is closed
            // before either result reaches the caller.
            closeDatabase();
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return patternList;
    }

    /*
     * 매개변수로 받은 index 값을 검색하여 해당 INDEX 값을 가진 패턴 정보를 반환하는 메소드
     */
    public PatternRecord getPatternByIndex(int patternIndex) {
        // Looks up one record by index and returns null for a negative index, no matching row, or
        // any error; the database is closed in every case by the finally block.
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternIndex);
        PatternRecord patternRecord;
        String patternId;
        String patternHash;
        String patternSr;
        int wrongCount;
        String date;
        String resolve1;
        String resolve2;
        String resolve3;
        try {
            // Negative indexes return null before the database is opened or queried.
            if (patternIndex < 0) {
                OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternIndex);
                OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                return null;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            // The statement is the first decoded part, the decimal index, then the second decoded
            // part; index 7 is appended as the two characters "7". Being an int, the index needs
            // no quoting.
            StringBuilder strBld = new StringBuilder();
            strBld.append(StringDecoder.decode(""));
            strBld.append(patternIndex);
            strBld.append(PatternManager.decode(""));
            Cursor cursor = database.rawQuery(strBld.toString(), null);
            // An empty result returns null here; the finally block still closes the database.
            if (!cursor.moveToFirst()) {
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                return null;
            }
            patternHash = cursor.getString(cursor.getColumnIndexOrThrow(HASH_COLUMN));
            patternSr = cursor.getString(cursor.getColumnIndexOrThrow(SR_COLUMN));
            date = cursor.getString(cursor.getColumnIndexOrThrow(TIME_COLUMN));
            wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow(WRONG_COLUMN));
            resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE1_COLUMN));
            resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE2_COLUMN));
            resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE3_COLUMN));
            patternId = cursor.getString(cursor.getColumnIndexOrThrow(ID_COLUMN));
            // The record takes its index from the argument, not from INDEX_COLUMN, which this
            // method never reads. When several rows match, only the first is used.
            patternRecord = new PatternRecord(patternIndex, patternId, patternHash, patternSr, wrongCount, date, resolve1, resolve2, resolve3);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternIndex);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternId);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + wrongCount);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + date);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve1);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve2);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve3);
        } catch (CursorIndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            // Reached when a cursor is read without a current row; the caller sees the same null
            // as for no match.
            return null;
        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, PatternManager.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return null;
        } finally {
            // Closes after every path, including the early returns inside the try.
            closeDatabase();
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        return patternRecord;
    }

    /*
     * 매개변수로 받은 id 값을 검색하여 해당 id 값을 가진 패턴 정보를 반환하는 메소드
     */
    public PatternRecord getPatternById(String id) {
        // Looks up one record by its text id; null, empty, unmatched or failing lookups all return
        // null.
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + id);
        PatternRecord patternRecord;
        String patternHash;
        String patternSr;
        String date;
        int wrongCount;
        String resolve1;
        String resolve2;
        String resolve3;
        int patternIndex;
        String patternId;
        try {
            // Both null and empty ids return null before any query is built.
            if (id == null || id.isEmpty()) {
                OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                OnePassLogger.w(TAG, StringDecoder.decode(""), "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");
                OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                return null;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            StringBuilder strBld = new StringBuilder();
            strBld.append(PatternManager.decode(""));
            // Each double quote in the id is doubled so that it stays inside the quoted value that
            // the next append closes; for example the id a"b is appended as a""b and then the
            // closing quote.
            strBld.append(id.replace("\"", "\"\""));
            strBld.append('"');
            Cursor cursor = database.rawQuery(strBld.toString(), null);
            // Only the first matching row is read.
            if (!cursor.moveToFirst()) {
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                return null;
            }
            patternHash = cursor.getString(cursor.getColumnIndexOrThrow(HASH_COLUMN));
            patternSr = cursor.getString(cursor.getColumnIndexOrThrow(SR_COLUMN));
            date = cursor.getString(cursor.getColumnIndexOrThrow(TIME_COLUMN));
            wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow(WRONG_COLUMN));
            resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE1_COLUMN));
            resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE2_COLUMN));
            resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(RESOLVE3_COLUMN));
            patternId = cursor.getString(cursor.getColumnIndexOrThrow(ID_COLUMN));
            // Unlike getPatternByIndex, the index here is read from the row, so records written by
            // insertPattern or updatePattern report -1.
            patternIndex = cursor.getInt(cursor.getColumnIndexOrThrow(INDEX_COLUMN));
            patternRecord = new PatternRecord(patternIndex, patternId, patternHash, patternSr, wrongCount, date, resolve1, resolve2, resolve3);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternIndex);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternId);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + wrongCount);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + date);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve1);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve2);
            OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve3);
        } catch (CursorIndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, PatternManager.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return null;
        } finally {
            closeDatabase();
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        return patternRecord;
    }

    /*
     * 등록된 패턴 개수를 반환하는 메소드
     */
    public int getPatternCount() {
        // Counts by loading every record through getAllPatterns, so a read failure, which makes
        // that method return null, is reported as zero just like an empty table.
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        int count;
        List<PatternRecord> pattenList = getAllPatterns();
        if (pattenList == null) {
            OnePassLogger.e(TAG, PatternManager.decode(""), "no Registered Data");
            count = 0;
        } else {
            count = pattenList.size();
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        return count;
    }

    /*
     * 매개변수로 받은 index 값을 가진 패턴이 등록되었는지 확인하는 메소드
     */
    public boolean isPatternRegisteredByIndex(int patternIndex) {
        // Returns true only when a row is found for the index and its time column is non-empty;
        // every error or missing row gives false.
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternIndex);
        boolean result;
        try {
            if (patternIndex < 0) {
                OnePassLogger.w(TAG, StringDecoder.decode(""), "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");
                OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            StringBuilder strBld = new StringBuilder();
            strBld.append(PatternManager.decode(""));
            strBld.append(patternIndex);
            strBld.append(StringDecoder.decode(""));
            Cursor cursor = database.rawQuery(strBld.toString(), null);
            // The result of moveToFirst is not checked; with no rows the getString below throws
            // CursorIndexOutOfBoundsException, and the matching catch returns false.
            cursor.moveToFirst();
            String date = cursor.getString(cursor.getColumnIndexOrThrow(TIME_COLUMN));
            // A row with a null or empty time counts as not registered, even though it exists.
            if (date == null || date.isEmpty()) {
                result = false;
            } else {
                OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                result = true;
            }
        } catch (CursorIndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, PatternManager.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        } catch (Exception e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        } finally {
            // Closes the database on every path before the result is returned.
            closeDatabase();
        }
        if (!result) {
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        }
        return result;
    }

    /*
     * 매개변수로 받은 id 값을 가진 패턴이 등록되었는지 확인하는 메소드
     */
    public boolean isPatternRegisteredById(String id) {
        // Same decision as isPatternRegisteredByIndex, but keyed by text id; null or empty ids
        // return false without a query.
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        boolean result;
        try {
            if (id == null || id.isEmpty()) {
                OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            StringBuilder strBld = new StringBuilder();
            strBld.append(PatternManager.decode(""));
            // Quotes are doubled the same way as in getPatternById, so an id like a"b stays one
            // quoted value.
            strBld.append(id.replace("\"", "\"\""));
            strBld.append('"');
            Cursor cursor = database.rawQuery(strBld.toString(), null);
            // With no matching row, the next getString throws CursorIndexOutOfBoundsException,
            // which the catch below turns into false.
            cursor.moveToFirst();
            String date = cursor.getString(cursor.getColumnIndexOrThrow(TIME_COLUMN));
            if (date == null || date.isEmpty()) {
                result = false;
            } else {
                OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                result = true;
            }
        } catch (CursorIndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternManager.decode(""), e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "no Registered Data");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        } finally {
            closeDatabase();
        }
        if (!result) {
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        }
        return result;
    }

    /**
     * Rejects a null or empty id, hash or sequence and a negative wrong count before opening the
     * database; date and the resolve values may be null and are written as given. true means the
     * insert did not throw, because the row id returned by insert is not examined.
     */
    private boolean insertPattern(String patternId, String patternHash, String patternSr, int wrongCount, String date, String resolve1, String resolve2, String resolve3) {
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        if (patternId == null || patternId.isEmpty()) {
            OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        }
        if (patternHash == null || patternHash.equals("")) {
            OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        }
        if (patternSr == null || patternSr.equals("")) {
            OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        }
        if (wrongCount < 0) {
            OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode("") + wrongCount);
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        }
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + patternId);
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + wrongCount);
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + date);
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve1);
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve2);
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + resolve3);
        try {
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            // The transaction starts after the open so that it belongs to the current connection.
            // If insert throws, markTransactionSuccessful is skipped and endTransaction in the
            // finally rolls the row back.
            beginTransaction();
            ContentValues contentValues = new ContentValues();
            // Every inserted row gets -1 as its index, whatever index the caller's record held.
            contentValues.put(INDEX_COLUMN, -1);
            contentValues.put(ID_COLUMN, patternId);
            contentValues.put(HASH_COLUMN, patternHash);
            contentValues.put(SR_COLUMN, patternSr);
            contentValues.put(WRONG_COLUMN, wrongCount);
            contentValues.put(TIME_COLUMN, date);
            contentValues.put(RESOLVE1_COLUMN, resolve1);
            contentValues.put(RESOLVE2_COLUMN, resolve2);
            contentValues.put(RESOLVE3_COLUMN, resolve3);
            database.insert(TABLE_NAME, null, contentValues);
            markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "failed to Insert Data");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        } finally {
            // endTransaction has to run before closeDatabase, because the transaction lives on the
            // connection that the close releases.
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return true;
    }

    /**
     * Uses the same checks as insertPattern. Rows are matched by ID_COLUMN through a bound
     * argument, so quotes in the id need no doubling here. The number of changed rows is not read,
     * so an id with no row still returns true.
     */
    private boolean updatePattern(String id, String patternHash, String patternSr, int wrongCount, String date, String resolve1, String resolve2, String resolve3) {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        if (id == null || id.isEmpty()) {
            OnePassLogger.w(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        }
        if (patternHash == null || patternHash.equals("")) {
            OnePassLogger.w(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        }
        if (patternSr == null || patternSr.equals("")) {
            OnePassLogger.w(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        }
        if (wrongCount < 0) {
            OnePassLogger.w(TAG, PatternManager.decode(""), StringDecoder.decode("") + wrongCount);
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        }
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + id);
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + wrongCount);
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + date);
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + resolve1);
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + resolve2);
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + resolve3);
        try {
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            beginTransaction();
            ContentValues contentValues = new ContentValues();
            // Each update also resets the stored index to -1. The id column is left out of the
            // values, so a row's id never changes here.
            contentValues.put(INDEX_COLUMN, -1);
            contentValues.put(HASH_COLUMN, patternHash);
            contentValues.put(SR_COLUMN, patternSr);
            contentValues.put(WRONG_COLUMN, wrongCount);
            contentValues.put(TIME_COLUMN, date);
            contentValues.put(RESOLVE1_COLUMN, resolve1);
            contentValues.put(RESOLVE2_COLUMN, resolve2);
            contentValues.put(RESOLVE3_COLUMN, resolve3);
            // The where text becomes PATTERN_ID=? with id bound as its only argument.
            database.update(TABLE_NAME, contentValues, ID_COLUMN + "=?", new String[]{id});
            markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "failed to Insert Data");
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return true;
    }

    /**
     * Picks insert or update by first looking the id up with getPatternById. That lookup also
     * returns null on a read error or an empty id, so those cases take the insert path, where
     * insertPattern rejects an empty id. The lookup and the write each open and close the database
     * on their own, outside any shared transaction.
     */
    public boolean savePattern(PatternRecord patternRecord) {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        boolean isSave;
        try {
            if (patternRecord == null) {
                OnePassLogger.w(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                return false;
            }
            // The same id is passed to the lookup and to whichever write follows, so the update
            // targets exactly the row that was found.
            String patternId = patternRecord.getPatternId();
            PatternRecord record = getPatternById(patternId);
            if (record == null) {
                isSave = insertPattern(patternRecord.getPatternId(), patternRecord.getHash(), patternRecord.getSequence(), patternRecord.getWrongCount(), patternRecord.getTime(), patternRecord.getResolve1(), patternRecord.getResolve2(), patternRecord.getResolve3());
                if (!isSave) {
                    OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                    OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                    return false;
                }
            } else {
                // updatePattern catches its own database errors, so this inner catch only sees
                // exceptions raised outside its try, such as from the record's getters.
                try {
                    isSave = updatePattern(patternRecord.getPatternId(), patternRecord.getHash(), patternRecord.getSequence(), patternRecord.getWrongCount(), patternRecord.getTime(), patternRecord.getResolve1(), patternRecord.getResolve2(), patternRecord.getResolve3());
                    if (!isSave) {
                        OnePassLogger.e(TAG, PatternManager.decode(""), "failed to Insert Data");
                        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                        return false;
                    }
                } catch (Exception e) {
                    OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
                    OnePassLogger.e(TAG, StringDecoder.decode(""), "failed to Insert Data");
                    OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                    return false;
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, PatternManager.decode(""), "failed to Insert Data");
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        // isSave can only be true here, because both false results returned early.
        return isSave;
    }

    /*
     * 매개변수로 받은 index 값을 가진 패턴 정보를 삭제하는 메소드
     */
    public boolean deletePatternByIndex(int patternIndex) {
        // Deletes the rows selected by the index through execSQL, which returns no row count, so
        // an index with no row still returns true. Negative indexes return false without opening
        // the database.
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + patternIndex);
        try {
            if (patternIndex < 0) {
                OnePassLogger.w(TAG, PatternManager.decode(""), StringDecoder.decode("") + patternIndex);
                OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            // The transaction is opened before the SQL is built, so any exception from here on
            // ends in the finally's endTransaction without a success mark and nothing is deleted.
            beginTransaction();
            StringBuilder strBld = new StringBuilder();
            // The statement is the first decoded part, the decimal index, then the second decoded
            // part, with no bound arguments.
            strBld.append(PatternManager.decode(""));
            strBld.append(patternIndex);
            strBld.append(StringDecoder.decode(""));
            database.execSQL(strBld.toString());
            markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, PatternManager.decode(""), "failed to Delete Data");
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        } finally {
            // Ends the transaction before closing the connection that owns it.
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        return true;
    }

    /*
     * 매개변수로 받은 id 값을 가진 패턴 정보를 삭제하는 메소드
     */
    public boolean deletePatternById(String id) {
        // Deletes by text id inside its own transaction; null or empty ids return false without
        // opening the database.
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        try {
            if (id == null || id.isEmpty()) {
                OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode("") + id);
                OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            beginTransaction();
            StringBuilder strBld = new StringBuilder();
            strBld.append(StringDecoder.decode(""));
            // Quotes are doubled as in getPatternById, so an id like a"b is written as a""b before
            // the closing quote.
            strBld.append(id.replace("\"", "\"\""));
            strBld.append('"');
            database.execSQL(strBld.toString());
            markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode("") + e.getMessage());
            OnePassLogger.e(TAG, PatternManager.decode(""), "failed to Delete Data");
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        } finally {
            // Commits only when markTransactionSuccessful ran; otherwise the delete is rolled
            // back, then the database is closed.
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        return true;
    }

    /*
     * 등록된 패턴 정보 전체를 삭제하는 메소드
     */
    public void deleteAllPatterns() {
        // Deletes record by record using the ids from getAllPatterns. Each deletePatternById
        // opens, commits and closes on its own, so a failure part way through leaves the earlier
        // deletions in place, and each result is only logged.
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        try {
            List<PatternRecord> patternList = getAllPatterns();
            // If getAllPatterns returned null, iterating it throws and the catch below logs it, so
            // nothing is deleted.
            for (PatternRecord patternRecord : patternList) {
                boolean isDelete = deletePatternById(patternRecord.getPatternId());
                OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + patternRecord.getIndex() + PatternManager.decode("") + isDelete);
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode("") + e.getMessage());
            OnePassLogger.e(TAG, StringDecoder.decode(""), "failed to Delete Data");
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
    }

    /*
     * DB 트랜젝션 시작하는 메소드
     */
    public void beginTransaction() {
        // Does not open the database; callers open it first, as insertPattern, updatePattern and
        // the delete methods do. A null database returns without starting anything.
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        if (database == null) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return;
        }
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + database.inTransaction());
        // A new transaction starts only if none is active, so a second call joins the running one
        // instead of nesting.
        if (!database.inTransaction()) {
            database.beginTransactionWithListenerNonExclusive(new PatternTransactionListener(this));
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
    }

    /*
     * 진행 중인 트랜젝션을 성공으로 표시하는 메소드
     */
    public void markTransactionSuccessful() {
        // Only flags the active transaction; nothing is committed until endTransaction. Without
        // this call, endTransaction rolls the work back.
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        if (database == null) {
            OnePassLogger.e(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return;
        }
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + database.inTransaction());
        // With no active transaction there is nothing to mark, so the call does nothing.
        if (database.inTransaction()) {
            database.setTransactionSuccessful();
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
    }

    /**
     * Commits when markTransactionSuccessful was called after beginTransaction, and rolls back
     * otherwise.
     */
    public void endTransaction() {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        if (database == null) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return;
        }
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + database.inTransaction());
        // Skipped when no transaction is active, so a finally block can call it even when
        // beginTransaction never ran or returned early.
        if (database.inTransaction()) {
            database.endTransaction();
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
    }

    /*
     * 문자열 끝에서부터 번갈아 0x45, 0x20 으로 XOR 하여 복원하는 메소드
     */
    public static String xorDecode(String cipher) {
        // The XOR key of each position depends on its distance from the end: for length 3, indexes
        // 2 and 0 use 0x45 and index 1 uses 0x20; for length 4, indexes 3 and 1 use 0x45 and
        // indexes 2 and 0 use 0x20. An empty string returns empty, and null throws
        // NullPointerException at length().
        int len = cipher.length();
        char[] chars = new char[len];
        // The loop has no update clause because both steps of the body decrement i themselves.
        for (int i = len - 1; i >= 0;) {
            char c = cipher.charAt(i);
            chars[i--] = (char) (c ^ 0x45);
            // Ends an odd-length input after its first char, which took 0x45, so charAt(-1) is
            // never reached.
            if (i < 0) {
                break;
            }
            c = cipher.charAt(i);
            chars[i--] = (char) (c ^ 0x20);
        }
        // The output always has the same length as the input, and every char changes only in the
        // bits of its key.
        return new String(chars);
    }
}
