/*
 * Drives one authenticator deregistration as a chain of Android Handler stages, each run from
 * handleMessage and each queuing the next with sendEmptyMessage. Stage 1 parses the JSON request,
 * opens both database transactions, looks up the authenticator record and picks a dialog or
 * enrollment-reset helper. Stage 2 turns the user's answer into a TLV deregister command, stage 3
 * sends it to the authenticator, and stage 4 parses the reply and deletes the key row. Stage 5
 * commits or rolls back both transactions and returns a JSON status to the activity. Values pass
 * between stages only through the instance fields, and setContext and setAdditionalInfo must be
 * called before startStage.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.util.LineBase64;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.command.DeregisterIn;
import com.dalleria.oms.asm.command.DeregisterRequest;
import com.dalleria.oms.asm.command.DeregisterResponse;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.command.DeregisterCmd;
import com.dalleria.oms.auth.command.DeregisterCmdResp;
import com.dalleria.oms.auth.command2.AuthDeregisterCommand;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.KeyRecord2;
import com.dalleria.oms.auth.utility.crypto.MessageEncoder;

/**
 * Runs the ASM deregister operation as a sequence of handler stages.
 */
public class ASMDeregisterHandler extends Handler {
    public static final int Stage1_Start = 1;
    public static final int Stage2_GenerateDeregisterCmd = 2;
    public static final int Stage3_CallDeregister = 3;
    /**
     * No case in handleMessage matches this value, so a message carrying it reaches the empty
     * default branch and does nothing.
     */
    public static final int Stage3_CallDeregister_OptionTask = 31;
    public static final int Stage4_CheckDeregisterCmdResp = 4;
    public static final int Stage5_ReturnDeregisterResponse = 5;
    public static final int Stage6_ResetEnrollment = 6;

    private static final String CLASS_NAME = "ASMDeregisterHandler";

    AuthDbHelper m_authDbHelper;
    AuthenticatorDbHelper m_asmDbHelper;

    private ASMProcessorActivity m_activity;
    private Context m_context;
    ASMAccessDlgSDKHelper m_dlgSDKHelper;

    /**
     * Set at the top of each stage case, so it names the stage last entered; a message whose what
     * is 0 re-runs that stage.
     */
    int m_currentStage;
    /**
     * Result code that stage 5 writes into the response; 0 is the only value that commits the
     * database transactions.
     */
    private short m_statusCode;

    private String m_strRequest;
    DeregisterRequest m_request;

    DeregisterIn m_deregisterIn;
    AuthenticatorRecord m_authenticator;

    byte[] m_deregisterCmdTLV;
    byte[] m_deregisterRespTLV;
    DeregisterCmdResp m_deregisterResp;

    ASMAccessSPassDlgHelper mAsmAccessSPassDlgHelper;
    /**
     * Supplies the transaction id and device id passed to the SDK dialog helper
     */
    AdditionalInfoContext m_additionalInfoContext;
    /**
     * Created lazily in stage 1 and reused by stage 6, so a later reset-enrollment call gets the
     * same aaid, key id, transaction id and device id.
     */
    private Bundle mAddInfo = null;

    /**
     * Captured from the data of any incoming message that carries the checked key;
     * getRespAdditionanData hands it out once and then clears it.
     */
    private String AUTH_TOKEN;

    public ASMDeregisterHandler(ASMProcessorActivity activity, String strDeregisterReq,
                                AuthenticatorDbHelper asmDbHelper,
                                AuthDbHelper authDbHelper) {
        // The context is not set here; setContext must run before startStage, because the token
        // and dialog helpers read m_context.
        OnePassLogger.d(CLASS_NAME, "ASMDeregisterHandler", KeyRecord2.decode(""));
        OnePassLogger.i(CLASS_NAME, "ASMDeregisterHandler", MessageEncoder.decode("") + strDeregisterReq);
        this.m_activity = activity;
        this.m_strRequest = strDeregisterReq;
        this.m_asmDbHelper = asmDbHelper;
        this.m_authDbHelper = authDbHelper;
        OnePassLogger.d(CLASS_NAME, "ASMDeregisterHandler", KeyRecord2.decode(""));
    }

    /**
     * Returns null if TLV encoding fails, which stage 2 turns into status 1.
     */
    private byte[] createDeregisterCmdTLV(byte[] khAcessToken) {
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));

        DeregisterCmd deregisterCmd = new DeregisterCmd();
        Short authIndex = m_request.getAuthenticatorIndex();
        // The short authenticator index is narrowed to a byte, so only its low 8 bits survive:
        // index 300 becomes type 44.
        deregisterCmd.setType((byte) authIndex.shortValue());
        // getBytes() with no argument uses the platform default charset, the same encoding
        // createKHAccessToken uses for the app ID.
        deregisterCmd.setOptionalData(m_deregisterIn.getAppID().getBytes());
        // The key ID arrives as URL-safe Base64 text and is decoded to raw bytes for the first
        // block.
        deregisterCmd.setFirstBlock(LineBase64.decodeUrlSafe(m_deregisterIn.getKeyID()));
        deregisterCmd.setSecondBlock(khAcessToken);

        byte[] deregisterCmdTLV = null;
        try {
            deregisterCmdTLV = deregisterCmd.toBytes();
        } catch (TlvException e) {
            OnePassLogger.e(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
            deregisterCmdTLV = null;
            return deregisterCmdTLV;
        }

        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
        return deregisterCmdTLV;
    }

    private DeregisterRequest createDeregisterRequest() {
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));

        DeregisterRequest request = null;
        try {
            // Any parse exception, not only a format error, yields null, and stage 1 then answers
            // with status 1.
            request = DeregisterRequest.parse(m_strRequest);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
            return request;
        }

        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
        return request;
    }

    private byte[] createKHAccessToken(String aaid) {
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
        OnePassLogger.i(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode("") + aaid);
        // The token mixes the app ID bytes, the blob stored for this aaid, the persona ID and the
        // caller ID from m_context. A null result makes stage 2 answer with status 2.
        byte[] khAccessToken = ASMUtility.generateKHAccessToken(
                m_deregisterIn.getAppID().getBytes(),
                m_asmDbHelper.queryBlob(aaid),
                ASMUtility.getPersonaId(m_context),
                ASMUtility.getCallerID(m_context)
        );

        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
        return khAccessToken;
    }

    /**
     * Code 2 passes through unchanged; every other code is negated, so 7 becomes -7 and 0 stays 0.
     * Short.MIN_VALUE times -1 is 32768, which the cast wraps back to -32768.
     */
    private short getASMErrorCode(Short authErrorCode) {
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
        OnePassLogger.i(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode("") + authErrorCode);

        if (authErrorCode.shortValue() == 2) {
            OnePassLogger.e(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
            OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
            return 2;
        } else {
            OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
            return (short) (authErrorCode.shortValue() * -1);
        }
    }

    public int getCurrentStage() {
        OnePassLogger.i(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode("") + m_currentStage);
        return m_currentStage;
    }

    public void startStage() {
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));

        // Stage 1 runs at once on the caller's thread because handleMessage is called directly;
        // later stages run from this Handler's message queue.
        Message msg = new Message();
        msg.what = Stage1_Start;
        handleMessage(msg);

        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));

        // A message with what 0 resumes whichever stage was entered last, for example when a
        // helper holding this handler replies with only a data bundle.
        if (msg.what == 0) msg.what = m_currentStage;
        Bundle data = msg.getData();
        // The token is replaced only when the checked key is present, so an earlier value survives
        // messages without it.
        if (data != null && data.getString(MessageEncoder.decode("")) != null) {
            AUTH_TOKEN = data.getString(KeyRecord2.decode(""));
        }
        OnePassLogger.i(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode("") + msg.what);
        switch (msg.what) {
            case Stage1_Start: {
                m_currentStage = Stage1_Start;

                // Both transactions stay open across all stages; stage 5 ends them and marks them
                // successful only when m_statusCode is 0.
                m_authDbHelper.beginTransaction();
                m_asmDbHelper.beginTransaction();

                m_request = createDeregisterRequest();
                if (m_request == null) {
                    m_statusCode = 1;
                    // The error path still goes through stage 5 so that the transactions opened
                    // above are ended.
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.e(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    return;
                }

                m_deregisterIn = m_request.getDeregisterIn();
                short authIndex = m_request.getAuthenticatorIndex();

                m_authenticator = m_asmDbHelper.getRecord(authIndex);
                if (m_asmDbHelper.getRecord(authIndex) == null) {
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    break;
                }

                // These two branches differ only in the mode passed to the dialog helper (1 or 2).
                // Both break without queuing stage 2, so the helper, which receives this handler,
                // must send the next message.
                if ("".equals(m_authenticator.getDescription())) {
                    mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper,
                            this, 1, m_additionalInfoContext, m_deregisterIn.getAppID());
                    mAsmAccessSPassDlgHelper.setContext(m_context);
                    mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(m_authenticator.getDescription().getBytes(), msg.getData(), null);
                    break;
                }
                if ("".equals(m_authenticator.getDescription())) {
                    mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper,
                            this, 2, m_additionalInfoContext, m_deregisterIn.getAppID());
                    mAsmAccessSPassDlgHelper.setContext(m_context);
                    mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(m_authenticator.getDescription().getBytes(), msg.getData(), null);
                    break;
                }
                if (!"".equals(m_authenticator.getDescription()) && !"".equals(m_authenticator.getDescription())) {
                    // The SDK helper is used only when one of these description checks holds and
                    // getInstance returns non-null; otherwise control falls through to queue stage
                    // 2 without any dialog.
                    if (("".equals(m_authenticator.getDescription()) || "".equals(m_authenticator.getDescription())
                            || "".equals(m_authenticator.getDescription()) || "".equals(m_authenticator.getDescription()))
                            && (m_dlgSDKHelper = ASMAccessDlgSDKHelper.getInstance(m_context, m_asmDbHelper,
                            m_authDbHelper, this, m_authenticator.getDescription(), m_activity)) != null) {
                        OnePassLogger.i(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                        // Stage 6 is recorded as current, so a reply with what 0 from the SDK
                        // helper re-runs the reset-enrollment step.
                        m_currentStage = Stage6_ResetEnrollment;
                        if (mAddInfo == null) {
                            mAddInfo = new Bundle();
                        }
                        mAddInfo.putString("aaid", m_authenticator.getDescription());
                        mAddInfo.putString("key_id", m_deregisterIn.getKeyID());
                        // Transaction and device IDs are added only when setAdditionalInfo
                        // supplied a context before this stage.
                        if (m_additionalInfoContext != null) {
                            mAddInfo.putString("transaction_id", m_additionalInfoContext.getTrId());
                            mAddInfo.putString("device_id", m_additionalInfoContext.getDeviceId());
                        }
                        m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                        OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                        return;
                    }
                } else {
                    // The PIN helper resets enrollment at once, and stage 2 is then queued with an
                    // empty bundle, so none of its failure flags are set.
                    ASMAccessDlgHelper dialogHelper = new ASMAccessPinDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
                    dialogHelper.setContext(m_context);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_id", m_deregisterIn.getKeyID());
                    dialogHelper.resetEnrollment(m_authenticator.getDescription(), false, bundle);
                }
                sendEmptyMessage(Stage2_GenerateDeregisterCmd);
            }
            break;
            case Stage2_GenerateDeregisterCmd: {
                m_currentStage = Stage2_GenerateDeregisterCmd;

                // getData() returns an empty bundle when the message has none, so the getBoolean
                // calls below read false rather than throwing.
                Bundle userResponse = msg.getData();
                // The flags are checked in order, so when several are set only the first gives the
                // status: cancel 3, SDK failure code plus 10000, verify failure 254.
                if (userResponse.getBoolean("usercancel")) {
                    m_statusCode = 3;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.i(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    return;
                }
                if (userResponse.getBoolean("samsungfail")) {
                    // The sum is narrowed to a short: failure code 5 gives 10005, but a code above
                    // 22767 wraps to a negative status.
                    m_statusCode = (short) (userResponse.getShort("samsungfailcode") + 10000);
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.w(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    return;
                }
                if (userResponse.getBoolean("verifyfail")) {
                    m_statusCode = 254;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.w(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    return;
                }
                userResponse.getBoolean("wrapfail");

                byte[] khAccessToken = createKHAccessToken(m_authenticator.getDescription());
                if (khAccessToken == null) {
                    m_statusCode = 2;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.w(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    return;
                }

                m_deregisterCmdTLV = createDeregisterCmdTLV(khAccessToken);
                if (m_deregisterCmdTLV == null) {
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.w(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    return;
                }

                sendEmptyMessage(Stage3_CallDeregister);
            }
            break;
            case Stage3_CallDeregister: {
                m_currentStage = Stage3_CallDeregister;

                AuthDeregisterCommand deregisterCmd = new AuthDeregisterCommand();
                // The call returns synchronously; a missing or malformed reply is caught when
                // stage 4 parses it.
                m_deregisterRespTLV = deregisterCmd.deregister(m_context, m_deregisterCmdTLV);

                sendEmptyMessage(Stage4_CheckDeregisterCmdResp);
            }
            break;
            case Stage4_CheckDeregisterCmdResp: {
                m_currentStage = Stage4_CheckDeregisterCmdResp;

                try {
                    // A parse failure gives status 1 and still routes to stage 5 so that the
                    // transactions are closed.
                    m_deregisterResp = DeregisterCmdResp.parse(m_deregisterRespTLV);
                } catch (TlvException e) {
                    OnePassLogger.e(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode("") + e.getMessage());
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    return;
                }

                Short authErrCode = m_deregisterResp.getStatus();
                //authErrorCode가 0일 경우 성공
                if (authErrCode.shortValue() != 0) {
                    OnePassLogger.e(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    return;
                } else {
                    // The key row is deleted inside the open transaction, so it is removed for
                    // good only if stage 5 commits.
                    if (!(m_asmDbHelper.deleteRow(m_deregisterIn.getAppID(), m_deregisterIn.getKeyID()))) {
                        OnePassLogger.e(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                        m_statusCode = 1;
                        sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                        OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                        return;
                    }
                }
                m_statusCode = 0;
                sendEmptyMessage(Stage5_ReturnDeregisterResponse);
            }
            break;
            case Stage5_ReturnDeregisterResponse: {
                m_currentStage = Stage5_ReturnDeregisterResponse;

                DeregisterResponse deRegRes = new DeregisterResponse();
                deRegRes.setStatus(m_statusCode);

                // Both helpers must be marked successful before endTransaction, or ending the
                // transactions discards the row deletion.
                if (m_statusCode == 0) {
                    m_authDbHelper.setTransactionSuccessful();
                    m_asmDbHelper.markTransactionSuccessful();
                }
                try {
                    m_authDbHelper.endTransaction();
                    m_asmDbHelper.endTransaction();
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    OnePassLogger.e(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode("") + e.getMessage());
                    OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
                    // If ending the transactions throws, the activity sends its own error response
                    // and no JSON status is built.
                    m_activity.returnErrorResponseFromHelper();
                    return;
                }
                String strDeRegRes = deRegRes.toJson();
                OnePassLogger.i(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode("") + strDeRegRes);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("message", strDeRegRes);

                // The additional data goes beside the status JSON, and building it clears
                // AUTH_TOKEN.
                bundle.putString(MessageEncoder.decode(""), getRespAdditionanData().toJSON());
                intent.putExtras(bundle);
                m_activity.responseToFidoClient(bundle, Activity.RESULT_OK);
            }
            break;
            case Stage6_ResetEnrollment: {
                m_currentStage = Stage6_ResetEnrollment;
                // Re-sends the reset with the data from this message and the saved mAddInfo. If
                // stage 1 never obtained an SDK helper, stage 6 ends with status 1.
                if (m_dlgSDKHelper != null) {
                    OnePassLogger.i(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
                    m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                } else {
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                }
            }
            break;
            default: {
            }
        }
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
    }

    /**
     * Sets the additional information used by the dialog helpers
     *
     * @param additionalInfoContext Additional Information
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfoContext) {
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));

        // Read only in stage 1 when helpers and mAddInfo are built, so setting it later has no
        // effect on the current run.
        m_additionalInfoContext = additionalInfoContext;
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
    }

    /**
     * Release object
     */
    public void release() {
        // After this runs, m_activity and m_context are null, so call it only once stage 5 has
        // answered; any further stage would use the null references.
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
        m_activity = null;
        m_context = null;
        if (m_dlgSDKHelper != null) m_dlgSDKHelper.release();
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
    }

    public void setContext(Context mContext) {
        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));

        m_context = mContext;

        OnePassLogger.d(CLASS_NAME, KeyRecord2.decode(""), MessageEncoder.decode(""));
    }

    /**
     * Static path that resets enrollment without a running handler: the PIN helper is built with
     * null activity, database helpers and handler. It is built only when both description checks
     * pass, and keyID travels in the bundle.
     */
    public static void ResetEnrollment(String description, String keyID) {
        OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
        OnePassLogger.i(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode("") + description);
        OnePassLogger.i(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode("") + keyID);

        //send ResetEnrollment
        if (ASMAccessDlgHelper.isPreDlgHelper(description)) {
            boolean contains = description.contains("");
            ASMAccessDlgHelper dialogHelper = null;
            if (contains) {
                dialogHelper = new ASMAccessPinDlgHelper(null, null, null, null);
            }

            if (dialogHelper != null) {
                Bundle bundle = new Bundle();
                bundle.putString("key_id", keyID);
                dialogHelper.resetEnrollment(description, false, bundle);
            }
        }

        OnePassLogger.d(CLASS_NAME, MessageEncoder.decode(""), KeyRecord2.decode(""));
    }

    /**
     * Builds the additional data returned with the deregister response
     *
     * @return ResponseDataFromASMContext
     */
    private ResponseDataFromASMContext getRespAdditionanData() {
        // The token is included only when isLoadedSamsungPass reports true, but it is cleared in
        // every case, so each response carries a given token at most once.
        ResponseDataFromASMContext respAdditionanData = new ResponseDataFromASMContext();
        if (ASMUtility.isLoadedSamsungPass()) {
            respAdditionanData.setAuthToken(AUTH_TOKEN);
        }
        AUTH_TOKEN = null;
        return respAdditionanData;
    }
}
