/*
 * Answers an ASM GetInfo request on an Android Handler: handleMessage, on the start stage and only
 * once an activity is set, calls getInfo and hands the resulting bundle to the processor activity.
 * getInfo parses the request string, encodes a GetInfo command TLV, runs it through
 * AuthInfoCommand, parses the TLV reply, and on a zero status builds a JSON GetInfoResponse under
 * the "message" extra. The authenticator list in that response comes from database records,
 * filtered by the device's fingerprint hardware and the SPass checks. Failures leave a code in
 * m_statusCode, which handleMessage turns into an error response. setActivity must come before the
 * start message, and release must come after the last getInfo.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.json.SessionRecord;
import com.priretec.fido.core.exception.TlvException;
import com.google.gson.Gson;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.command.AuthenticatorInfo;
import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.asm.command.GetInfoRequest;
import com.dalleria.oms.asm.command.GetInfoResponse;
import com.priretec.fido.uaf.protocol.Version;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.storage.SDReadWriter;
import com.dalleria.oms.auth.command.GetInfoCommand;
import com.dalleria.oms.auth.command.GetInfoCmdResp;
import com.dalleria.oms.auth.command2.AuthInfoCommand;
import com.dalleria.oms.auth.utility.crypto.CryptoException;

import java.util.ArrayList;
import java.util.List;

/**
 * GetInfo 요청을 처리하는 클래스
 */
public class ASMGetInfoHandler extends Handler
{
    /**
     * Tag passed as the first argument of every logger call in this class.
     */
    private static final String CLASS_NAME = "ASMGetInfoHandler";

    private Context m_context;

    private String m_strRequest;

    /**
     * Set through setActivity; while it is null, handleMessage sends no response at all.
     */
    private ASMProcessorActivity m_activity;

    /**
     * Source of the stored authenticator records that getAuthenticatorInfos filters and converts.
     */
    AuthenticatorDbHelper m_asmDbHelper;

    // current Stage
    int m_currentStage;

    // public Stage
    public static final int Stage1_Start = 1;
    /**
     * handleMessage compares message.what only against Stage1_Start, so a message carrying any
     * other stage value gets no response.
     */
    public static final int Stage2_GetInfoCmd = 2;
    public static final int Stage3_CheckGetInfoCmdResp = 3;
    public static final int Stage4_GenerateGetInfoOut = 4;
    public static final int Stage5_ReturnGetInfoResponse = 5;

    // Protocol 정보
    GetInfoRequest m_request;
    GetInfoCmdResp m_getInfoResp;

    /**
     * Encoded by GetInfoCommand in getInfo and passed to AuthInfoCommand.handleGetInfo, whose
     * reply bytes land in m_getInfoRespTLV and are parsed into m_getInfoResp.
     */
    byte[] m_getInfoCmdTLV;       // GetInfo Request PDU
    byte[] m_getInfoRespTLV;      // GetInfo Response PDU
    private GetInfoOut m_getInfoOut;

    // 결과값
    private short m_statusCode;
    /**
     * These three flags start false and are rewritten by getAuthenticatorInfos; being public, they
     * can be read after getInfo to see what the device was found to support.
     */
    public boolean enableOSFinger = false;
    public boolean mIsEnableSPassFinger = false;
    public boolean mIsEnableSPassIris = false;
    /**
     * Constructor
     * @param context 컨텍스트
     * @param requestMessage 요청 메시지
     */
    public ASMGetInfoHandler(Context context, String requestMessage, AuthenticatorDbHelper asmDbHelper)
    {
        OnePassLogger.d(CLASS_NAME, "ASMGetInfoHandler", CryptoException.decode(""));
        OnePassLogger.i(CLASS_NAME, "ASMGetInfoHandler", SDReadWriter.decode("") + requestMessage);

        // The context is used by the fingerprint and SPass checks and by AuthInfoCommand, so it
        // has to stay non-null until getInfo returns.
        m_context = context;
        m_strRequest = requestMessage;
        m_asmDbHelper = asmDbHelper;

        OnePassLogger.d(CLASS_NAME, "ASMGetInfoHandler", CryptoException.decode(""));
    }

    /**
     * RequestMessage 를 받아서 GetInfoRequest 객체를 생성하는 메소드
     * @return GetInfoRequest 객체
     */
    private GetInfoRequest createGetInfoRequest()
    {
        OnePassLogger.d(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode(""));

        GetInfoRequest getInfoRequest = null;
        try
        {
            // Any exception from parse, not only a format mismatch, ends in null, which getInfo
            // turns into status 1.
            getInfoRequest = GetInfoRequest.parse(m_strRequest);
        }
        catch(Exception e)
        {
            // 예외처리 : 메시지 스펙이 어긋난 경우
            OnePassLogger.e(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode(""));

            // 값을 추출하는데 실패했으므로 null 리턴
            return null;
        }

        OnePassLogger.d(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode(""));
        return getInfoRequest;
    }

    /**
     * 오류 코드의 부호를 바꿔 ASM 오류 코드로 변환하는 메소드
     * @param statusCode 기존 오류 코드
     * @return 변환된 오류 코드
     */
    private short getASMErrorCode(Short statusCode)
    {
        OnePassLogger.i(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + statusCode);

        // Negates the authenticator status, for example 3 becomes -3; -32768 stays -32768 because
        // 32768 does not fit in a short and wraps back.
        return (short) (-1 * statusCode);
    }

    /**
     * 단말에 지문 하드웨어가 있는지 확인하는 메소드
     * @return 지문 하드웨어 존재 여부
     */
    private boolean isEnableOSFinger()
    {
        OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));

        boolean ret = false;

        OnePassLogger.i(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + Build.VERSION.SDK_INT);

        // A null manager counts as no fingerprint hardware; after release the null m_context makes
        // this line throw a NullPointerException.
        FingerprintManager fingerprintManager = m_context.getSystemService(FingerprintManager.class);

        if (fingerprintManager != null) {
            OnePassLogger.i(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + fingerprintManager.isHardwareDetected());

            // isHardwareDetected reports only that a sensor exists, not that any fingerprint is
            // enrolled.
            ret = fingerprintManager.isHardwareDetected();
            if (ret) {
                OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
                return ret;
            }
        }

        OnePassLogger.i(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
        OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));

        return ret;
    }
    /**
     * 등록된 인증장치의 목록을 구성하는 메소드
     * @return 인증장치 배열
     */
    private AuthenticatorInfo[] getAuthenticatorInfos()
    {
        OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));

        // 결과 객체
        AuthenticatorInfo[] authenticatorInfos = null;

        // DB에서 정보를 읽어온다
        AuthenticatorRecord[] records = m_asmDbHelper.getRecords();

        // A null record array gives null here, which getInfo replaces with an empty array, so the
        // response still carries an authenticator list.
        if(records == null)
        {
            OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));

            return null;
        }

        int recordCount = records.length;

        // 사용 가능한 인증장치 Record 목록
        List<AuthenticatorRecord> authenticatorList = new ArrayList<>();

        // The SPass flags are probed only when both device checks pass; otherwise they keep
        // whatever value an earlier call left, false on the first call.
        if (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {
            SPassManagerActivitry asmSPassManagerActivitry = new SPassManagerActivitry();
            mIsEnableSPassFinger = asmSPassManagerActivitry.isSupportedSPassFingerprint(m_context);
            mIsEnableSPassIris = asmSPassManagerActivitry.isSupportedSPassIrisprint(m_context);
        }

        OnePassLogger.i(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + mIsEnableSPassFinger + SDReadWriter.decode("") + mIsEnableSPassIris);

        // Computed once before the loop for the flag-based filter; the isSupported path queries
        // the hardware again for each record instead.
        enableOSFinger = isEnableOSFinger();

        // 사용가능한 인증장치만 목록에 추가한다.
        for (int i=0; i<records.length;i++) {
            String aaid = records[i].getDescription();
            boolean bIsSupported = false;

            // OMSManager.IsCheckSupportedEnv chooses between the per-AAID decision in isSupported
            // and the flag-based exclusion list in the else branch.
            if (OMSManager.IsCheckSupportedEnv()) {
                bIsSupported = isSupported(aaid);
            } else {
                if (!enableOSFinger) {
                    // Each false flag drops, through continue, the records whose AAID matches that
                    // flag's comparisons; the check below drops its match whatever the flags say.
                    if ((aaid.equalsIgnoreCase("") || aaid.equalsIgnoreCase(""))) {
                        continue;
                    }
                }
                if (!mIsEnableSPassFinger) {
                    if (aaid.equalsIgnoreCase("")) {
                        continue;
                    }
                }

                if (!mIsEnableSPassIris) {
                    if (aaid.equalsIgnoreCase("")) {
                        continue;
                    }
                }

                if(aaid.equalsIgnoreCase("")) {
                    continue;
                }
                // Reached only when no exclusion matched, so every remaining record counts as
                // supported in this mode.
                bIsSupported = true;
            }

            if (bIsSupported) {
                authenticatorList.add(records[i]);
            }
        }

        // The array is sized to the surviving records, so when nothing survives the result is an
        // empty array rather than null.
        int count = authenticatorList.size();
        authenticatorInfos = new AuthenticatorInfo[count];

        // One Gson instance decodes the record fields stored as JSON text; a null string yields a
        // null array, while malformed JSON throws and ends getInfo through its outer catch with a
        // null Intent.
        Gson gson = new Gson();
        // 결과 객체를 채운다
        for(int i = 0; i < count; i++)
        {
            AuthenticatorRecord r = authenticatorList.get(i);

            // Record getters and response setters are paired exactly as written; changing a pair
            // changes which stored value reaches each response field.
            authenticatorInfos[i] = new AuthenticatorInfo();
            authenticatorInfos[i].setAaid(r.getDescription());
            Version[] asmVersions = gson.fromJson(r.getAuthenticatorType(), Version[].class);
            authenticatorInfos[i].setAsmVersions(asmVersions);
            authenticatorInfos[i].setAssertionScheme(r.getIcon());
            authenticatorInfos[i].setAttachmentHint(r.getUserVerification());

            Short[] attestationTypes = gson.fromJson(r.getSupportedExtensionIds(), Short[].class);
            authenticatorInfos[i].setAttestationTypes(attestationTypes);
            authenticatorInfos[i].setAuthenticationAlgorithm(r.getAuthenticationAlg());
            authenticatorInfos[i].setAuthenticatorIndex(r.getAttachmentHint());
            authenticatorInfos[i].setDescription(r.getAttestationTypes());
            authenticatorInfos[i].setHasSettings(r.isSecondFactorOnly());
            authenticatorInfos[i].setIcon(r.getAsmVersions());
            authenticatorInfos[i].setKeyProtection(r.getAuthenticatorIndex());
            authenticatorInfos[i].setMatcherProtection(r.getTcDisplay());
            authenticatorInfos[i].setRoamingAuthenticator(r.isRoamingAuthenticator());
            authenticatorInfos[i].setSecondFactorOnly(r.hasSettings());

            String[] supportedExtensionIDs = gson.fromJson(r.getTcContentType(), String[].class);
            authenticatorInfos[i].setSupportedExtensionIDs(supportedExtensionIDs);

            authenticatorInfos[i].setTcDisplay(r.getKeyProtection());
            authenticatorInfos[i].setTcDisplayContentType(r.getAaid());

            SessionRecord[] tcDisplayPNGCharacteristics = gson.fromJson(r.getAssertionScheme(), SessionRecord[].class);
            authenticatorInfos[i].setTcDisplayPNGCharacteristics(tcDisplayPNGCharacteristics);
            authenticatorInfos[i].setTitle(r.getTitle());
            authenticatorInfos[i].setUserEnrolled(r.isUserEnrolled());
            authenticatorInfos[i].setUserVerification(r.getSettingsFlags());
        }

        OnePassLogger.d(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode(""));
        return authenticatorInfos;
    }

    /**
     * 메시지 핸들러
     * @param message 처리할 메시지
     */
    @Override
    public void handleMessage(Message message)
    {
        OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
        OnePassLogger.i(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + message.what);
        // Example: a message with what 1 and an activity set produces a response; what 2, or a
        // null activity, produces none.
        if (message.what == Stage1_Start && m_activity != null) {
            Intent result = getInfo();
            Bundle bundle = result != null ? result.getExtras() : null;
            if (bundle == null) {
                GetInfoResponse errorResponse = new GetInfoResponse();
                // Traced cases: an unparsable request gives 1; an authenticator status of 5 gives
                // -5; a TlvException while encoding or any other caught exception leaves
                // m_statusCode at its earlier value, 0 on a first run, so 1 is sent.
                errorResponse.setStatus(m_statusCode != 0 ? m_statusCode : 1);
                bundle = new Bundle();
                bundle.putString("message", errorResponse.toJson());
            }
            // RESULT_OK is used for errors too; the failure is carried only in the status field of
            // the JSON message.
            m_activity.responseToFidoClient(bundle, Activity.RESULT_OK);
        }
        OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
    }

    /** The processor that receives the answer of a GetInfo request started through process(). */
    public void setActivity(ASMProcessorActivity activity) {
        m_activity = activity;
    }

    /**
     * 자원 해제 메소드
     */
    public void release()
    {
        OnePassLogger.d(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode(""));
        // Only the context is cleared; any later getInfo fails as soon as a fingerprint check
        // dereferences m_context.
        m_context = null;
        OnePassLogger.d(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode(""));
    }

    /**
     * GetInfo 를 수행하는 메소드
     * @return 응답 메시지를 담은 Intent
     */
    public Intent getInfo()
    {
        OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));

        // Intent to return
        Intent resultIntent = null;

        // 요청 메시지 파싱
        m_request = createGetInfoRequest();
        // The parsed request is only tested for null; nothing else in this class reads its
        // contents.
        if(m_request == null)
        {
            m_statusCode = 1;

            OnePassLogger.e(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
            OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
            return resultIntent;
        }

        try
        {
            // GetInfoCmd 생성
            try
            {
                // An encoding TlvException returns null without setting m_statusCode, so the
                // reported status depends on the earlier value.
                m_getInfoCmdTLV = GetInfoCommand.encode();
            }
            catch(TlvException e)
            {
                OnePassLogger.e(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + e.getMessage());
                OnePassLogger.e(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
                OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));

                return resultIntent;
            }

            AuthInfoCommand authInfoCommand = new AuthInfoCommand();
            // The command TLV and the context go to AuthInfoCommand, and its reply must be a
            // GetInfo response TLV for the parse below.
            m_getInfoRespTLV = authInfoCommand.handleGetInfo(m_context, m_getInfoCmdTLV);

            // GetInfoCmdResp 파싱
            try
            {
                m_getInfoResp = GetInfoCmdResp.parse(m_getInfoRespTLV);
            }
            catch(TlvException e)
            {
                OnePassLogger.e(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + e.getMessage());
                OnePassLogger.e(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
                m_statusCode = 1;

                OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
                return resultIntent;
            }

            // Any nonzero authenticator status ends the request with its negated value and no
            // authenticator list.
            if(m_getInfoResp.getStatus().shortValue() != 0)
            {
                m_statusCode = getASMErrorCode(m_getInfoResp.getStatus());

                OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
                return resultIntent;
            }

            // 인증장치 목록을 구성한다.
            m_getInfoOut = new GetInfoOut();
            AuthenticatorInfo[] authenticatorInfos = getAuthenticatorInfos();
            if(authenticatorInfos == null)
                authenticatorInfos = new AuthenticatorInfo[0];
            m_getInfoOut.setAuthenticators(authenticatorInfos);

            // The status is always 0 at this point, so the check below always attaches
            // m_getInfoOut.
            m_statusCode = 0;

            // 응답 메시지를 인코딩한다.
            GetInfoResponse asmGetInfoResponse = new GetInfoResponse();
            asmGetInfoResponse.setStatus(m_statusCode);

            if(m_statusCode == 0)
            {
                asmGetInfoResponse.setOutput(m_getInfoOut);
            }

            String strGetInfoResponse = asmGetInfoResponse.toJson();

            OnePassLogger.i(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + strGetInfoResponse);

            resultIntent = new Intent();
            // handleMessage reads the bundle under this same "message" key when it builds an error
            // response, so both places must use the same key.
            resultIntent.putExtra("message", strGetInfoResponse);
        }
        catch(Exception e)
        {
            // Catches failures such as JSON decoding in getAuthenticatorInfos or a null AAID; the
            // Intent is still null here, and m_statusCode keeps its previous value.
            OnePassLogger.e(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode("") + e.getMessage());

            OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
            return resultIntent;
        }

        OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));
        return resultIntent;
    }

    /**
     * 인증장치(AAID)를 현재 단말에서 사용할 수 있는지 확인하는 메소드
     * @param aaid 인증장치 AAID
     * @return 사용 가능 여부
     */
    private boolean isSupported(String aaid) {
        OnePassLogger.d(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode(""));

        boolean isSupported = true;

        OnePassLogger.i(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode("") + aaid);

        // A null aaid makes this switch throw a NullPointerException, which reaches the outer
        // catch in getInfo.
        switch (aaid) {
            // These three AAIDs count as supported only when fingerprint hardware is detected at
            // the time of the call.
            case "0012#0020":
            case "0012#0021":
            case "0012#0023":
                isSupported = isEnableOSFinger();
                break;
            // This AAID needs both device checks to pass and the SPass fingerprint probe to
            // succeed; a new SPassManagerActivitry is created for each call.
            case "0012#0022":
                if (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {
                    SPassManagerActivitry asmSPassManagerActivitry = new SPassManagerActivitry();
                    isSupported = asmSPassManagerActivitry.isSupportedSPassFingerprint(m_context);
                } else {
                    isSupported = false;
                }
                break;
            case "0012#0070":
                if (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {
                    SPassManagerActivitry asmSPassManagerActivitry = new SPassManagerActivitry();
                    isSupported = asmSPassManagerActivitry.isSupportedSPassIrisprint(m_context);
                } else {
                    isSupported = false;
                }
                break;
            // This AAID is always reported as unsupported, while any AAID not listed in the switch
            // keeps the default of true.
            case "0012#0006":
                isSupported = false;
                break;
            default:
                break;
        }

        OnePassLogger.i(CLASS_NAME, CryptoException.decode(""), SDReadWriter.decode("") + aaid + CryptoException.decode("") + isSupported);
        OnePassLogger.d(CLASS_NAME, SDReadWriter.decode(""), CryptoException.decode(""));

        return isSupported;
    }
}
