/*
 * Checks that JobListManager turns the server's JSON job array into InfoJob objects that nextJob
 * hands out by ascending "order", with each job's append jobs sorted the same way, followed by one
 * job named JobListManager.COMPLETE. It also checks that getCurrentJob tracks what nextJob
 * returned and is reset by a new load. It checks that AppendJobProcessor.buildCommands refuses a
 * tokenSave append job that has no secureChannel, and that SeedByteGenerator output differs within
 * one call and between calls. Robolectric supplies the application context that buildCommands
 * takes.
 */
package com.dalleria.wellavik.onepass.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.dalleria.common.error.OPException;
import com.dalleria.wellavik.onepass.sdk.c.JobListManager;
import com.dalleria.wellavik.onepass.sdk.common.AppendJobProcessor;
import com.dalleria.wellavik.onepass.sdk.common.SeedByteGenerator;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The server's job list: jobs and append jobs run in "order", then the "complete" marker. */
@RunWith(RobolectricTestRunner.class)
public class JobListTest {
    @Test
    public void jobsRunInOrderThenComplete() throws Exception {
        JobListManager list = new JobListManager();
        // The main job name set here is what getMainJob reports on the jobs handed out, as the
        // first job's check shows.
        list.setMainJob("Auth");
        // p7Sign is listed first but has order 2, so the sort by order decides that Auth comes out
        // first. multiSignData is a JSON string that holds an array, not a nested array.
        int count = list.loadJobs(new JSONArray("[{\"job\":\"p7Sign\",\"order\":2,\"transaction\":\"dHg\",\"signReqDt\":\"20261214\","
                + "\"multiSignData\":\"[{\\\"signReqId\\\":\\\"r1\\\",\\\"tranData\\\":\\\"dHg\\\"}]\"},"
                + "{\"job\":\"Auth\",\"order\":1,\"appendJobLists\":[{\"job\":\"tokenSave\",\"order\":2},"
                + "{\"job\":\"issueCert\",\"order\":1,\"certInfo\":[{\"aaid\":\"0012#0020\",\"tokenSN\":\"T1\"}],"
                + "\"secureChannel\":{\"serverPuk\":\"AQAB\",\"nonce\":\"bm9uY2U\"}}]}]"));
        // Only the two top-level entries are counted; the two append jobs inside Auth would make
        // the count 4.
        assertEquals(2, count);

        InfoJob first = list.nextJob();
        assertEquals("Auth", first.getJob());
        assertEquals("Auth", first.getMainJob());
        // Append jobs are sorted by their own order too: issueCert (order 1) comes before
        // tokenSave (order 2) although it is listed second.
        AppendJob[] appends = first.getAppendJobList();
        assertEquals("issueCert", appends[0].getJob());
        assertEquals("T1", appends[0].getCertInfo()[0].getTokenSN());
        // serverPuk arrives as base64 text, and the getter returns the decoded bytes 1, 0, 1.
        assertArrayEquals(new byte[]{1, 0, 1}, appends[0].getSecureChannel().getServerPukToByte());
        assertEquals("tokenSave", appends[1].getJob());

        InfoJob second = list.nextJob();
        assertEquals("p7Sign", second.getJob());
        // tranData "dHg" is decoded from base64 into the bytes of "tx". signReqDt, by contrast,
        // comes back as the raw bytes of its string.
        assertArrayEquals("tx".getBytes(), second.getMultiSignData()[0].getTranDataToByte());
        assertEquals("r1", second.getMultiSignData()[0].getSignReqId());
        assertArrayEquals("20261214".getBytes(), second.getSignReqDt());

        // After the last loaded job, nextJob gives one more InfoJob named COMPLETE. A manager with
        // nothing loaded returns null instead.
        assertEquals(JobListManager.COMPLETE, list.nextJob().getJob());
        assertNull(new JobListManager().nextJob());
    }

    @Test
    public void currentJobIsNullWithoutJobs() throws Exception {
        JobListManager list = new JobListManager();
        assertNull(list.getCurrentJob());
        list.loadJobs(new JSONArray("[{\"job\":\"Auth\",\"order\":1}]"));
        assertEquals("Auth", list.nextJob().getJob());
        assertEquals("Auth", list.getCurrentJob().getJob());
        // Loading an empty array replaces the earlier list, which clears the current job back to
        // null.
        list.loadJobs(new JSONArray());
        assertNull(list.getCurrentJob());
    }

    /** A tokenSave append job needs the server's secure channel: without it the command build refuses the job. */
    @Test
    public void tokenSaveWithoutSecureChannelIsRefused() throws Exception {
        JobListManager list = new JobListManager();
        list.loadJobs(new JSONArray("[{\"job\":\"Auth\",\"order\":1,\"appendJobLists\":[{\"job\":\"tokenSave\",\"order\":1}]}]"));
        InfoJob job = list.nextJob();
        // buildCommands gets the Robolectric application and a null third argument, and the
        // expected error code is 6055.
        OPException refused = assertThrows(OPException.class,
                () -> AppendJobProcessor.buildCommands(job, RuntimeEnvironment.getApplication(), null));
        assertEquals(6055, refused.getCode());
    }

    /** The issueCert job's temporary key: no 20-byte block of the generator repeats an earlier one. */
    @Test
    public void seedBytesDoNotRepeat() {
        SeedByteGenerator generator = new SeedByteGenerator();
        byte[] key = generator.generateBytes(32);
        // Bytes 0–11 and 20–31 are compared. With 20-byte blocks the second block starts at index
        // 20, so this pits the start of the second block against the start of the first.
        assertFalse(Arrays.equals(Arrays.copyOfRange(key, 0, 12), Arrays.copyOfRange(key, 20, 32)));
        // A second call on the same generator must not reproduce the first 32 bytes either.
        assertFalse(Arrays.equals(key, generator.generateBytes(32)));
    }
}
