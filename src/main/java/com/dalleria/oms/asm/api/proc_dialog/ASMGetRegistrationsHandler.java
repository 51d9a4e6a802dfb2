/*
 * Answers a GetRegistrations call for one authenticator by grouping stored transaction records
 * into AppRegistration entries and serializing them as ASM response JSON. The activity, request
 * string and database helper are fixed at construction. buildResponse does all the work and serves
 * two delivery paths: getRegistrations wraps the JSON in an Intent, while handleMessage sends it
 * through the activity as a Bundle.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.asm.storage.TransactionRecord;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GetRegistrations 요청을 처리하는 클래스: 선택된 인증장치의 등록 정보(appID 별 keyID 목록)를 돌려준다.
 */
public class ASMGetRegistrationsHandler extends Handler {
    /**
     * Receives the JSON from handleMessage through responseToFidoClient.
     */
    private final ASMProcessorActivity m_activity;
    private final String m_strRequest;
    private final AuthenticatorDbHelper m_asmDbHelper;
    private Context m_context;

    /**
     * Payload holding one AppRegistration for each distinct user name found in the matching
     * records.
     */
    static class GetRegistrationsOut {
        AppRegistration[] appRegs;
    }

    /**
     * Carries responseData alongside the status code inherited from ASMResponse.
     */
    static class GetRegistrationsResponse extends ASMResponse {
        GetRegistrationsOut responseData;
    }

    public ASMGetRegistrationsHandler(ASMProcessorActivity activity, String requestMessage, AuthenticatorDbHelper asmDbHelper) {
        m_activity = activity;
        m_strRequest = requestMessage;
        m_asmDbHelper = asmDbHelper;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    /**
     * Returns the JSON under the "message" extra without reading the incoming Intent; failures
     * show up only as status code 1 inside the JSON.
     */
    public Intent getRegistrations(Intent fidoRequest) {
        Intent result = new Intent();
        result.putExtra("message", buildResponse());
        return result;
    }

    /**
     * Reacts only to what == 1 and drops any other message with no reply. The result code is
     * always RESULT_OK, even when the JSON carries status 1.
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what != 1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("message", buildResponse());
        m_activity.responseToFidoClient(bundle, Activity.RESULT_OK);
    }

    String buildResponse() {
        GetRegistrationsResponse response = new GetRegistrationsResponse();
        try {
            ASMRequest request = ASMRequest.parse(m_strRequest);
            // A null authenticator index or a failing lookup throws and ends in the catch below
            // with status 1. An index with no record also gives status 1, with no responseData.
            AuthenticatorRecord authenticator = m_asmDbHelper.getRecord(request.getAuthenticatorIndex());
            if (authenticator == null) {
                response.setStatusCode((short) 1);
                return response.toJson();
            }
            // LinkedHashMap keeps user names in first-seen order, so appRegs follows record order.
            // Records (A,u1,k1), (A,u2,k2), (A,u1,k3) give [u1:{k1,k3}, u2:{k2}].
            Map<String, List<String>> keyIds = new LinkedHashMap<>();
            ArrayList<TransactionRecord> records = m_asmDbHelper.loadRecords();
            // A null record list is treated like an empty one: status 0 with an empty appRegs
            // array.
            if (records != null) {
                for (TransactionRecord r : records) {
                    // Keeps only records whose getRequestId equals the authenticator's AAID; a
                    // null AAID throws here and yields status 1.
                    if (!authenticator.getAaid().equals(r.getRequestId())) {
                        continue;
                    }
                    List<String> ids = keyIds.get(r.getUserName());
                    if (ids == null) {
                        ids = new ArrayList<>();
                        keyIds.put(r.getUserName(), ids);
                    }
                    // Origins are appended as they are found, so an origin repeated for one user
                    // appears twice.
                    ids.add(r.getOrigin());
                }
            }
            GetRegistrationsOut out = new GetRegistrationsOut();
            out.appRegs = new AppRegistration[keyIds.size()];
            int i = 0;
            for (Map.Entry<String, List<String>> e : keyIds.entrySet()) {
                out.appRegs[i++] = new AppRegistration(e.getKey(), e.getValue().toArray(new String[0]));
            }
            response.setStatusCode((short) 0);
            response.responseData = out;
        } catch (Exception e) {
            // Any failure, including a request parse error, leaves responseData null and reports
            // status 1.
            response.setStatusCode((short) 1);
        }
        return response.toJson();
    }
}
