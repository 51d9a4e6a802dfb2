/*
 * Checks that the static OnePassManager.SetWriteableLog flag decides whether OnePassLogger.i
 * writes to the Android log, by counting the entries Robolectric's ShadowLog keeps for one tag.
 * The flag outlives a test, so tearDown turns it off again.
 */
package com.dalleria.wellavik.onepass.sdk;

import static org.junit.Assert.assertEquals;

import com.dalleria.common.logger.OnePassLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** SetWriteableLog switches the SDK's android log on and off. */
@RunWith(RobolectricTestRunner.class)
public class OnePassLoggingTest {
    @After
    public void tearDown() {
        OnePassManager.SetWriteableLog(false);
    }

    @Test
    public void writeableLogGatesTheLog() {
        OnePassManager.SetWriteableLog(false);
        // Clears earlier entries so that the count for the tag starts at zero and the first
        // assertion sees only the next call.
        ShadowLog.clear();
        OnePassLogger.i("OPTest", "src", "method", "hidden");
        assertEquals(0, ShadowLog.getLogsForTag("OPTest").size());
        OnePassManager.SetWriteableLog(true);
        OnePassLogger.i("OPTest", "src", "method", "shown");
        // The count includes every entry: 1 means the call made while the flag was off added
        // nothing and the call made while it was on added one.
        assertEquals(1, ShadowLog.getLogsForTag("OPTest").size());
    }
}
