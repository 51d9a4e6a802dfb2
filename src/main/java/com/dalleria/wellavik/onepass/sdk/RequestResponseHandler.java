/*
 * Routes every HTTP answer of one OnePassMainActivity session by the command it belongs to.
 * Transport failures and non-1200 envelopes end in reportFailure, service and token commands in
 * handleServerResponse, and anything else is parsed as a job list. The only state kept is the
 * session reference. The parsed job list is stored on session.jobList before flowType picks the
 * next step.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Message;

import com.dalleria.common.OPHandler;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.c.JobListManager;

import org.json.JSONObject;

/**
 * The server's answers to a session's requests. A service/token request (the commands of sendRequestForJob)
 * goes to handleServerResponse; reportLocalAuthFail needs no answer; any other answer is the job list:
 * {@code {resultCode, resultMsg, resultData: {mainJob, appendJobLists: [...], siteId, svcId, loginId}}}, loaded into a
 * JobListManager (the service ids, when given, replace those of setInitInfo), then the jobs run (flow 7: the plain
 * data, flow 9: the transaction content are answered instead).
 */
class RequestResponseHandler extends OPHandler {
    private final OnePassMainActivity session;

    RequestResponseHandler(OnePassMainActivity session) {
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        // A missing command becomes "" rather than null, so the switch below never receives null
        // and falls to the job-list branch.
        String command = msg.getData().getString(RaonHttpRequest.KEY_COMMAND, "");
        String body = msg.obj == null ? "" : msg.obj.toString();
        // Any HTTP-level code other than 1200 is a transport failure, and the body holds the error
        // text, not JSON.
        if (msg.what != 1200) {
            session.reportFailure(command, msg.what, body);
            return;
        }
        switch (command) {
            case "requestServiceRegist":
            case "requestServiceRelease":
            case "requestServiceAuth":
            case "requestTokenUpdate":
            case "requestTokenSelect":
            case "checkTokenStatus":
            case "deleteTokens":
                session.handleServerResponse(body);
                return;
            // The answer to a local-failure report is ignored, so a session that reported a
            // failure gets no further callback from here.
            case "reportLocalAuthFail":
                return;
            default:
                loadJobList(command, body);
        }
    }

    private void loadJobList(String command, String body) {
        try {
            JSONObject answer = new JSONObject(body);
            // resultCode arrives as a JSON string. A non-numeric value throws
            // NumberFormatException, which the catch turns into 6020.
            int code = Integer.parseInt(answer.getString("resultCode"));
            if (code != 1200) {
                session.reportFailure(command, code, answer.optString("resultMsg"));
                return;
            }
            JSONObject resultData = answer.getJSONObject("resultData");
            // Each optString falls back to the value DataManager already holds. A key missing from
            // resultData therefore keeps the previous service id, and a present key replaces it.
            DataManager.setServiceInfo(resultData.optString("siteId", DataManager.getSiteId()),
                    resultData.optString("svcId", DataManager.getSvcId()), resultData.optString("loginId", DataManager.getLoginId()));
            JobListManager jobs = new JobListManager();
            jobs.setMainJob(resultData.optString("mainJob"));
            // getJSONArray throws when appendJobLists is absent, so a job list without it fails
            // with 6020.
            jobs.loadJobs(resultData.getJSONArray("appendJobLists"));
            session.jobList = jobs;
            if (session.flowType == 7) {
                session.sendP7SignData();
            } else if (session.flowType == 9) {
                session.sendAuthTransaction();
            } else {
                session.handleAuthResult(1200, null);
            }
        } catch (Exception e) {
            // String.valueOf keeps a null exception message as the text "null" instead of passing
            // null on.
            session.reportFailure(command, 6020, String.valueOf(e.getMessage()));
        }
    }
}
