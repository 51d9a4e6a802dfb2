/*
 * Sends biometric-device service requests to a server and hands the replies to a caller's Handler.
 * Each request method fills a request context object, serializes it with toJSON, stores the
 * caller's requestCode in an instance field, and calls RaonHttpRequest.response with the full URL,
 * an operation name and internalHandler. internalHandler is built with this manager, and
 * sendResult is the package-visible path that forwards a reply Bundle to resultHandler. Every
 * request overwrites requestCode, so a reply is tagged with the code of the most recent call, and
 * replies are matched reliably only with one request in flight per manager. The URL and path are
 * static and shared by every instance.
 */
package com.dalleria.oms.bioserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.codec.LogStringDecoder;
import com.dalleria.oms.auth.strings.LogTextDecoder;
import com.dalleria.oms.bioserver.context.RequestServiceAuthContext;
import com.dalleria.oms.bioserver.context.RequestServiceChangeConfirmContext;
import com.dalleria.oms.bioserver.context.RequestServiceChangeContext;
import com.dalleria.oms.bioserver.context.RequestServiceLockStatusContext;
import com.dalleria.oms.bioserver.context.RequestServiceRegistContext;
import com.dalleria.oms.bioserver.context.RequestServiceReleaseContext;
import com.dalleria.oms.bioserver.context.RequestServiceVerifyContext;

public class BioServerManager {

    /**
     * Public names for result fields; this class never reads them itself and only attaches the
     * received Bundle to the outgoing Message.
     */
    public static final String KEY_RESULTCODE = "resultCode";
    public static final String KEY_RESULTMSG = "resultMsg";
    public static final String KEY_RESULTDATA = "resultData";
    public static final String KEY_LOCKSTATUS= "lockStatus";
    public static final String KEY_LOCKDT= "lockDt";
    public static final String KEY_LIMITTARGET= "limitTarget";
    public static final String KEY_LOCALFAILALLOWCNT= "localFailAllowCnt";
    public static final String KEY_LOCALFAILTYPE= "localFailType";
    public static final String KEY_LOCALFAILCNT= "localFailCnt";

    private static final String TAG = "BioServerManager";

    private Context appContext;
    /**
     * Stays null until setResultHandler is called; sendResult discards replies while it is null.
     */
    private Handler resultHandler = null;
    /**
     * Holds only the code of the latest request; sendResult copies it into Message.what.
     */
    private int requestCode = 0;
    /**
     * Static, so SetTopsUrl changes the server for every manager; it must be set before any
     * request, because getFullUrl concatenates it directly.
     */
    private static String topsUrl;
    /**
     * getFullUrl joins this path to topsUrl by plain concatenation, so any slash between host and
     * path must come from one of the two values.
     */
    private static String serviceRequestPath = "/bioDevice/serviceRequest.do";

    public BioServerManager(Context context) {
        OnePassLogger.d(TAG, "BioServerManager", LogStringDecoder.decode(""));
        // Only the Context is kept; resultHandler must be set separately before replies can reach
        // the caller.
        this.appContext = context;
        OnePassLogger.d(TAG, "BioServerManager", LogTextDecoder.decode(""));
    }

    /**
     * 서버 URL 설정
     *
     */
    public static void SetTopsUrl(String topsUrl) {
        // getFullUrl reads this value on every request, so the change applies to the next request
        // sent.
        BioServerManager.topsUrl = topsUrl;
    }

    /**
     * 서버 URL 확인
     *
     */
    public static String GetTopsUrl() {
        return topsUrl;
    }

    /**
     * 서버 URL 부분을 제외한 나머지 경로 설정
     *
     */
    public static void SetServiceRequestPath(String serviceRequestPath) {
        BioServerManager.serviceRequestPath = serviceRequestPath;
    }
    /**
     * 서버 URL 부분을 제외한 나머지 경로 확인
     *
     */
    public static String GetServiceRequestPath() {
        return serviceRequestPath;
    }

    /**
     * 서버 결과값 handler 설정
     *
     */
    public void setResultHandler(Handler resultHandler) {
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
        // Can be replaced at any time; a reply goes to whichever handler is set when sendResult
        // runs, not the one set when the request was sent.
        this.resultHandler = resultHandler;
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
    }


    /**
     * 서버 연결 URL
     *
     */
    private String getFullUrl() {
        OnePassLogger.i(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode("") + GetTopsUrl()+ GetServiceRequestPath());
        // Rebuilt on each request rather than cached, so changes to either static value take
        // effect on the next call.
        return GetTopsUrl() + GetServiceRequestPath();
    }

    /**
     * 등록
     *
     */
    public void regist(String bioData, String deviceId, String keyId, String trId, int requestCode) {
        OnePassLogger.d(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode(""));
        RequestServiceRegistContext reqData = new RequestServiceRegistContext();
        reqData.setBioData(bioData);
        reqData.setDeviceId(deviceId);
        reqData.setKeyId(keyId);
        reqData.setTrId(trId);

        String data = reqData.toJSON();
        // Stored just before sending; a later request overwrites it, possibly before this
        // request's reply arrives.
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, LogTextDecoder.decode(""), reqData.toString());
        OnePassLogger.i(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode("") + requestCode);
        // The call receives internalHandler, not resultHandler, so replies pass through this
        // manager before reaching the caller.
        RaonHttpRequest.response(appContext, getFullUrl(), "requestServiceRegist", data, internalHandler);
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
    }

    /**
     * 인증
     *
     */
    public void authenticate(String bioData, String deviceId, String keyId, String trId, String aaid, int requestCode) {
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
        RequestServiceAuthContext reqData = new RequestServiceAuthContext();
        reqData.setBioData(bioData);
        reqData.setDeviceId(deviceId);
        reqData.setKeyId(keyId);
        reqData.setTrId(trId);
        reqData.setAaid(aaid);

        String data = reqData.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, LogStringDecoder.decode(""), reqData.toString());
        OnePassLogger.i(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode("") + requestCode);
        RaonHttpRequest.response(appContext, getFullUrl(), "requestServiceAuth", data, internalHandler);
        OnePassLogger.d(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode(""));
    }

    /**
     * 등록해제
     *
     */
    public void deregist(String deviceId, String keyId[], String trId, int requestCode) {
        OnePassLogger.d(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode(""));
        RequestServiceReleaseContext reqData = new RequestServiceReleaseContext();
        reqData.setDeviceId(deviceId);
        // Unlike the other requests, deregistration sends an array of key ids in one call.
        reqData.setKeyIds(keyId);
        reqData.setTrId(trId);

        String data = reqData.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, LogTextDecoder.decode(""), reqData.toString());
        OnePassLogger.i(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode("") + requestCode);
        RaonHttpRequest.response(appContext, getFullUrl(), "requestServiceRelease", data, internalHandler);
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
    }

    /**
     * 재등록
     *
     */
    public void change(String keyId, String oldBioData, String bioData, String deviceId, String trId, String siteId, String svcId, int requestCode) {
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
        RequestServiceChangeContext reqData = new RequestServiceChangeContext();
        reqData.setDeviceId(deviceId);
        reqData.setKeyId(keyId);
        reqData.setBioData(bioData);
        reqData.setOldBioData(oldBioData);
        reqData.setTrId(trId);
        reqData.setSiteId(siteId);
        reqData.setSvcId(svcId);

        String data = reqData.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, LogStringDecoder.decode(""), reqData.toString());
        OnePassLogger.i(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode("") + requestCode);
        RaonHttpRequest.response(appContext, getFullUrl(), "requestServiceChange", data, internalHandler);
        OnePassLogger.d(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode(""));
    }

    /**
     * 재등록시 구단말 등재 확인
     */
    public void changeVerify(String deviceId, String keyId, String verifier, String trId, String siteId, String svcId, String aaid, int requestCode) {
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
        RequestServiceVerifyContext reqData = new RequestServiceVerifyContext();
        reqData.setDeviceId(deviceId);
        reqData.setKeyId(keyId);
        // The verifier argument travels in the bioData field of the verify context.
        reqData.setBioData(verifier);
        reqData.setTrId(trId);
        reqData.setSiteId(siteId);
        reqData.setSvcId(svcId);
        reqData.setAaid(aaid);

        String data = reqData.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, LogStringDecoder.decode(""), reqData.toString());
        OnePassLogger.i(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode("") + requestCode);
        RaonHttpRequest.response(appContext, getFullUrl(), "requestServiceVerify", data, internalHandler);
        OnePassLogger.d(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode(""));
    }

    /**
     * 재등록 결과 확인을 서버에 전송
     *
     */
    public void changeConfirm(String trId, int requestCode) {
        OnePassLogger.d(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode(""));
        RequestServiceChangeConfirmContext reqData = new RequestServiceChangeConfirmContext();
        // Only the transaction id is set on this request; no device, key or biometric data is
        // sent.
        reqData.setTrId(trId);
        String data = reqData.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, LogTextDecoder.decode(""), reqData.toString());
        OnePassLogger.i(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode("") + requestCode);
        RaonHttpRequest.response(appContext, getFullUrl(), "requestServiceChangeConfirm", data, internalHandler);
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
    }

    /**
     * 잠금 상태 확인
     */
    public void checkLockStatus(String keyId, String siteId, String svcId, String did, int requestCode) {
        OnePassLogger.d(TAG, LogTextDecoder.decode(""), LogStringDecoder.decode(""));
        RequestServiceLockStatusContext reqData = new RequestServiceLockStatusContext();
        reqData.setKeyId(keyId);
        reqData.setSiteId(siteId);
        reqData.setSvcId(svcId);
        // The did parameter is sent as the device id.
        reqData.setDeviceId(did);

        String data = reqData.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(TAG, LogTextDecoder.decode(""), reqData.toString());
        OnePassLogger.i(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode("") + requestCode);
        RaonHttpRequest.response(appContext, getFullUrl(), "requestServiceChkLockSts", data, internalHandler);
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
    }

    public void isEnrollment() {
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before any
     * request method can be called; it is created with a reference to this manager.
     */
    private Handler internalHandler = new BioServerResponseHandler(this);

    /**
     * 서버 응답을 결과 handler에 전달
     */
    final void sendResult(Bundle data) {
        OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
        // With no result handler, the reply is only logged as a warning and discarded.
        if (resultHandler != null) {
            // obtainMessage binds the Message to resultHandler, so sendMessage delivers it on that
            // handler's thread.
            Message msg = resultHandler.obtainMessage();
            // The stored requestCode lets the caller's handler tell which request this reply
            // answers, such as the code passed to authenticate versus the one passed to regist.
            msg.what = requestCode;
            msg.setData(data);
            resultHandler.sendMessage(msg);
            OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
        } else {
            OnePassLogger.w(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
            OnePassLogger.d(TAG, LogStringDecoder.decode(""), LogTextDecoder.decode(""));
        }
    }
}
