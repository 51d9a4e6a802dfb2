/*
 * Gives pattern records one interface over two backing stores, chosen once in the constructor: a
 * file store (FilePropertyStore) when the mode equals PatternDesign.MODE_FILE, and a database
 * store (PatternDbManager) for any other mode value. Each public method checks the mode again and
 * forwards to whichever store was built, so only one of the two store fields is ever non-null.
 * Lookups and deletions by index work in both modes, but the ID-based lookup, check and delete
 * only reach the database; in file mode they return null or false without touching any store.
 * renamePattern is built from the other methods: it reads, saves and then deletes.
 */
package com.priretec.lockmodule.core;

import android.content.Context;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.model.PatternRecord;
import com.priretec.lockmodule.StringDecoder;
import com.dalleria.common.logger.OnePassLogger;

/**
 * 패턴 정보 저장 및 관리 (DB 또는 파일 기반)
 */
public class PatternInfoHelper {
    private static final String TAG = "PatternInfoHelper";
    /**
     * Set from the constructor argument; every method compares it only against fileMode, so any
     * value other than MODE_FILE means database mode.
     */
    private int mode = PatternDesign.MODE_DB;
    /**
     * Built in the constructor from the parent of the app's files directory, a decoded segment and
     * the given file name; only the file store receives it.
     */
    private String filePath;

    /**
     * Exactly one of these two stores is created, matching the mode, and the other stays null for
     * the life of the object.
     */
    private PatternDbManager dbStore = null;
    private FilePropertyStore fileStore = null;

    private static int defaultMode = PatternDesign.MODE_DB;
    /**
     * The single value that selects file mode; each branch in this class tests mode against it.
     */
    private static int fileMode = PatternDesign.MODE_FILE;

    /**
     * The mode must be fixed here, because the store is built once and cannot be swapped later by
     * changing the mode.
     */
    public PatternInfoHelper(Context context, String fileName, int mode) {
        OnePassLogger.d(TAG, "PatternInfoHelper", StringDecoder.decode(""));
        OnePassLogger.i(TAG, "PatternInfoHelper", PatternManager.decode("") + fileName);
        OnePassLogger.i(TAG, "PatternInfoHelper", StringDecoder.decode("") + mode);

        this.mode = mode;
        this.filePath = context.getFilesDir().getParent() + PatternManager.decode("") + fileName;

        if (this.mode == fileMode) {
            fileStore = new FilePropertyStore(filePath);
        } else {
            dbStore = new PatternDbManager(context);
        }

        OnePassLogger.d(TAG, "PatternInfoHelper", StringDecoder.decode(""));
    }

    /**
     * 인덱스로 패턴 정보 가져오기
     */
    public PatternRecord getPatternInfo(int index) {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + index);

        // Negative indexes are rejected before either store is asked, so a caller gets null
        // instead of a store lookup with a bad index.
        if (index < 0) {
            OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return null;
        }

        PatternRecord info = (mode == fileMode) ? fileStore.loadPattern(index) : dbStore.getPatternByIndex(index);

        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return info;
    }

    /**
     * ID로 패턴 정보 가져오기
     */
    public PatternRecord getPatternInfoByName(String id) {
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));

        if (id == null || id.isEmpty()) {
            OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return null;
        }

        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + id);
        // File mode has no ID lookup, so a valid ID still yields null there.
        PatternRecord info = (mode == fileMode) ? null : dbStore.getPatternById(id);

        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        return info;
    }

    /**
     * 등록된 패턴 개수 반환
     */
    public int getPatternCount() {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));

        int count = (mode == fileMode) ? fileStore.size() : dbStore.getPatternCount();

        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return count;
    }

    /**
     * 인덱스에 해당하는 패턴이 등록되었는지 확인
     */
    public boolean isRegistered(int index) {
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + index);

        // In file mode registration means the stored record loads as non-null; the database store
        // answers the same question directly.
        boolean result = (mode == fileMode) ? fileStore.loadPattern(index) != null : dbStore.isPatternRegisteredByIndex(index);

        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + result);
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        return result;
    }

    /**
     * ID로 패턴이 등록되었는지 확인
     */
    public boolean isRegisteredName(String id) {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + id);

        // No null or empty check is made on the ID here, unlike the other ID methods, so the
        // argument is passed to the database store as given.
        boolean result = (mode == fileMode) ? false : dbStore.isPatternRegisteredById(id);

        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + result);
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return result;
    }

    /**
     * 패턴 정보 저장
     */
    public boolean savePatternInfo(PatternRecord info) {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));

        // A null record returns false and nothing is written to either store.
        if (info == null || info.equals("")) {
            OnePassLogger.w(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        }

        boolean result = (mode == fileMode) ? fileStore.savePattern(info) : dbStore.savePattern(info);

        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return result;
    }

    /**
     * 패턴 삭제
     */
    public boolean deletePattern(int index) {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + index);

        // As in getPatternInfo, a negative index returns false before either store is reached.
        if (index < 0) {
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
            return false;
        }

        boolean result = (mode == fileMode) ? fileStore.removePattern(index) : dbStore.deletePatternByIndex(index);

        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + result);
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        return result;
    }

    /**
     * ID로 패턴 삭제 (파일 모드에서는 수행하지 않음)
     */
    public boolean validateKey(String id) {
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));

        if (id == null || id.isEmpty()) {
            OnePassLogger.w(TAG, StringDecoder.decode(""), PatternManager.decode("") + id);
            OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
            return false;
        }

        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + id);
        // In database mode this removes the record with the given ID and returns the store's
        // result; file mode always answers false.
        boolean result = (mode == fileMode) ? false : dbStore.deletePatternById(id);

        OnePassLogger.i(TAG, StringDecoder.decode(""), PatternManager.decode("") + result);
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternManager.decode(""));
        return result;
    }

    /**
     * 모든 데이터 초기화
     */
    public void clearAll() {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        // Any exception from clearing is caught and logged, not rethrown, and the method returns
        // nothing, so a caller cannot tell whether the clear happened.
        try {
            if (mode == fileMode) {
                fileStore.clear();
            } else {
                dbStore.deleteAllPatterns();
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternManager.decode(""), StringDecoder.decode("") + e.getMessage());
        }
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
    }

    /**
     * 패턴 이름 변경
     */
    public void renamePattern(int index, String label) {
        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + index);
        OnePassLogger.i(TAG, PatternManager.decode(""), StringDecoder.decode("") + label);

        // Because getPatternInfo returns null for a negative index or a missing record, either
        // case makes the rename do nothing.
        PatternRecord info = getPatternInfo(index);

        if (info != null) {
            // The copy is saved with index -1 and the new label as its ID, and only then is the
            // entry at the old index removed. For example, renaming index 2 to "work" saves that
            // record under ID "work" with index -1, then deletes index 2. Neither call's result is
            // checked, so the delete runs even if the save returned false.
            info.setIndex(-1);
            info.setPatternId(label);

            savePatternInfo(info);
            deletePattern(index);
        }

        OnePassLogger.d(TAG, PatternManager.decode(""), StringDecoder.decode(""));
    }
}
