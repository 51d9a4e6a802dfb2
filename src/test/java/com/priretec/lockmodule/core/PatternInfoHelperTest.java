package com.priretec.lockmodule.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.model.PatternRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternInfoHelperTest {

    /** Saving goes through the literal INSERT; every read uses hidden SELECT text, so nothing comes back. */
    @Test
    public void savedPatternIsStoredButHiddenSelectsReadNothing() {
        Context ctx = RuntimeEnvironment.getApplication();
        PatternInfoHelper helper = new PatternInfoHelper(ctx, "pattern.dat", PatternDesign.MODE_DB);
        PatternRecord record = new PatternRecord(0, "user1", "hash1", "012", 0, "20261214", "", "", "");
        assertTrue(helper.savePatternInfo(record));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("PatternLockDB.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.query(PatternDbManager.TABLE_NAME, new String[]{PatternDbManager.HASH_COLUMN},
                PatternDbManager.ID_COLUMN + "=?", new String[]{"user1"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hash1", c.getString(0));
        } finally {
            db.close();
        }
        assertNull(helper.getPatternInfo(0));
        assertNull(helper.getPatternInfoByName("user1"));
    }

    /** The delete statements are hidden strings as well: they fail, and deleting by index or by id says so. */
    @Test
    public void failedDeletesReportFailure() {
        PatternInfoHelper helper = new PatternInfoHelper(RuntimeEnvironment.getApplication(), "pattern.dat", PatternDesign.MODE_DB);
        assertTrue(helper.savePatternInfo(new PatternRecord(0, "user1", "hash1", "012", 0, "20261214", "", "", "")));
        assertFalse(helper.deletePattern(0));
        assertFalse(helper.validateKey("user1"));
    }

    /** The file store keeps each record as JSON under its index: read back, the record has its pattern id. */
    @Test
    public void fileRecordKeepsItsPatternId() {
        PatternInfoHelper helper = new PatternInfoHelper(RuntimeEnvironment.getApplication(), "pattern.file", PatternDesign.MODE_FILE);
        helper.savePatternInfo(new PatternRecord(2, "user1", "hash1", "012", 0, "20261214", "", "", ""));
        assertEquals("user1", helper.getPatternInfo(2).getPatternId());
    }
}
