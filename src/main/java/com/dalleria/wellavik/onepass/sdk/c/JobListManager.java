/*
 * Turns a server-sent JSON array of job entries into an ordered InfoJob array and then hands the
 * jobs out one at a time. loadJobs sorts the entries on their "order" key, copies each entry's
 * fields into an InfoJob and records the job count; nextJob walks the array with nextIndex and
 * remembers the last handed-out slot in currentIndex for getCurrentJob. After the last job,
 * nextJob returns a fresh job marked COMPLETE, and with no jobs it returns null. The session,
 * request, token, transaction and device id fields are plain holders kept alongside the list.
 * setMainJob has to come before loadJobs, because the main job is copied into each InfoJob at load
 * time.
 */
package com.dalleria.wellavik.onepass.sdk.c;

import android.content.Context;

import com.priretec.fido.uaf.application.Token;
import com.priretec.fido.uaf.application.UAFContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.QrParser;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;

import org.json.JSONArray;
import org.json.JSONException;

public class JobListManager {
    private static final String TAG = "OPJobListManager";
    /**
     * nextIndex is the next array slot to hand out, currentIndex the last slot handed out (-1
     * before any), and jobCount the count set by loadJobs; reset leaves jobCount untouched.
     */
    private int nextIndex, currentIndex, jobCount;
    public InfoJob[] jobs;
    private String mainJob;
    private String sessionId;
    private String requestId;
    private String authToken;
    private String transactionId;
    private String deviceId;
    public static final String COMPLETE = "complete";
    private final String keyAppendJobLists = "appendJobLists";
    private final String keyJob = "job";
    private final String keyOrder = "order";
    private final String keyFidoClientType = "fidoClientType";
    private final String keyTransaction = "transaction";
    private final String keyTransactionList = "transactionList";
    private final String keyTransType = "transType";
    private final String keySignReqDt = "signReqDt";
    private final String keyMultiSignData = "multiSignData";
    private final String keyIssueType = "issueType";

    public JobListManager() {
        // Starts with no jobs and currentIndex -1; jobCount keeps its default 0, so nextJob
        // returns null until loadJobs has stored jobs.
        reset();
    }

    public void setMainJob(String main) {
        mainJob = main;
    }

    public String getMainJob() {
        return mainJob;
    }

    public String getMainJobLabel(Context context) {
        // The label comes from QrParser.getLabel for the current main job; with no main job set,
        // null is passed.
        return QrParser.getLabel(mainJob, context);
    }

    public void reset() {
        jobs = null;
        nextIndex = 0;
        currentIndex = -1;
    }

    public InfoJob[] getJobs() {
        return jobs;
    }

    public int getJobCount() {
        return jobCount;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setTransactionId(String id) {
        transactionId = id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public InfoJob getCurrentJob() {
        // Returns null before the first nextJob call (currentIndex -1), after reset, or when no
        // jobs are loaded; once the list is exhausted it keeps returning the last real job, not
        // the COMPLETE marker.
        if (jobs != null && jobs.length > 0 && currentIndex >= 0) {
            return jobs[currentIndex];
        }
        return null;
    }

    public int getNextIndex() {
        return nextIndex;
    }

    public InfoJob nextJob() {
        OnePassLogger.d(TAG, UAFContext.xorDecode(""), Token.xorDecode(""));
        InfoJob nextJob = new InfoJob();
        // With jobCount 2, the first call returns jobs[0] and sets currentIndex 0 and nextIndex 1;
        // the second returns jobs[1] with nextIndex 2; the third and every later call reach this
        // branch and get a new COMPLETE job each time.
        if (jobCount <= nextIndex) {
            // A count of zero, whether from an empty array, a parse failure or no load at all,
            // yields null rather than a COMPLETE job.
            if (jobCount == 0) {
                OnePassLogger.w(TAG, UAFContext.xorDecode(""), Token.xorDecode(""));
                OnePassLogger.d(TAG, UAFContext.xorDecode(""), Token.xorDecode(""));
                return null;
            }
            // All jobs consumed: hand out a "complete" marker job
            OnePassLogger.i(TAG, UAFContext.xorDecode(""), Token.xorDecode(""));
            nextJob.setJob(COMPLETE);
        } else {
            // currentIndex moves only on this branch, so the COMPLETE marker never becomes the
            // current job.
            currentIndex = nextIndex;
            nextJob = jobs[nextIndex++];
        }
        if (nextJob != null) {
            OnePassLogger.i(TAG, UAFContext.xorDecode(""), Token.xorDecode("") + nextJob.getJob());
        }
        OnePassLogger.d(TAG, UAFContext.xorDecode(""), Token.xorDecode(""));
        return nextJob;
    }

    public int loadJobs(JSONArray appendJobLists) {
        OnePassLogger.d(TAG, UAFContext.xorDecode(""), Token.xorDecode(""));
        // Old jobs are dropped and the count replaced before anything else, so an empty input
        // leaves the manager with no jobs.
        jobs = null;
        jobCount = appendJobLists.length();
        // On an empty array it returns 0 without calling reset, so nextIndex and currentIndex keep
        // their earlier values; jobs is null, so getCurrentJob and nextJob both return null.
        if (jobCount <= 0) {
            OnePassLogger.d(TAG, UAFContext.xorDecode(""), Token.xorDecode(""));
            return this.jobCount;
        }
        reset();
        try {
            JSONArray jsonArray = new JSONArray();
            // Entries are reordered by their "order" key before the array is built, so jobs[0] is
            // whatever the sort puts first, not necessarily the first entry received.
            jsonArray = RaonUtil.sortJsonArray(appendJobLists, keyOrder);
            int sortedCount = jsonArray.length();
            jobs = new InfoJob[sortedCount];
            OnePassLogger.i(TAG, UAFContext.xorDecode(""), Token.xorDecode("") + sortedCount);
            for (int i = 0; i < sortedCount; i++) {
                InfoJob j = new InfoJob();
                // Each job gets the main job as it stands at this moment; a later setMainJob does
                // not change jobs already loaded.
                j.setMainJob(this.mainJob);
                // The "job" key is required: getString throws JSONException when it is missing,
                // which ends the loop in the catch below. All other keys are optional and are
                // copied only when present.
                j.setJob(jsonArray.getJSONObject(i).getString(keyJob));
                if (jsonArray.getJSONObject(i).has(keyFidoClientType)) {
                    j.setFidoClientType(jsonArray.getJSONObject(i).getString(keyFidoClientType));
                }
                if (jsonArray.getJSONObject(i).has(keyIssueType)) {
                    j.setIssueType(jsonArray.getJSONObject(i).getString(keyIssueType));
                }
                if (jsonArray.getJSONObject(i).has(keyAppendJobLists)) {
                    // Nested job lists are sorted on the same key and stored on the job as JSON;
                    // they are not expanded into separate jobs here.
                    j.setAppendJobList(RaonUtil.sortJsonArray(jsonArray.getJSONObject(i).getJSONArray(keyAppendJobLists), keyOrder));
                }
                if (jsonArray.getJSONObject(i).has(keyTransaction)) {
                    j.setTransaction(jsonArray.getJSONObject(i).getString(keyTransaction));
                }
                if (jsonArray.getJSONObject(i).has(keyTransactionList)) {
                    JSONArray tlArray = jsonArray.getJSONObject(i).getJSONArray(keyTransactionList);
                    int tnCnt = tlArray.length();
                    String[] tList = new String[tnCnt];
                    for (int tn = 0; tn < tnCnt; tn++) {
                        // optString turns non-string elements into their text form; an empty list
                        // yields a zero-length array.
                        tList[tn] = tlArray.optString(tn);
                    }
                    j.setTransactionList(tList);
                }
                if (jsonArray.getJSONObject(i).has(keyTransType)) {
                    j.setTransType(jsonArray.getJSONObject(i).getString(keyTransType));
                }
                if (jsonArray.getJSONObject(i).has(keySignReqDt)) {
                    // getBytes without a charset argument encodes with the platform default
                    // charset.
                    j.setSignReqDt(jsonArray.getJSONObject(i).getString(keySignReqDt).getBytes());
                }
                if (jsonArray.getJSONObject(i).has(keyMultiSignData)) {
                    j.setMultiSignDataFromJSON(jsonArray.getJSONObject(i).getString(keyMultiSignData));
                }
                jobs[i] = j;
            }
        } catch (JSONException jex) {
            OnePassLogger.e(TAG, UAFContext.xorDecode(""), Token.xorDecode("") + jex.getMessage());
            // After a parse failure jobCount is 0, so nextJob returns null, although jobs may
            // still hold the entries filled in before the failing one.
            jobCount = 0;
        }
        OnePassLogger.d(TAG, UAFContext.xorDecode(""), Token.xorDecode(""));
        return this.jobCount;
    }
}
