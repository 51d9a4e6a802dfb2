/*
 * Runs one Authenticate request as a chain of stages, each started by a Handler message whose what
 * is the stage number. Stage 1 parses the request, picks the authenticator and its key handles and
 * opens an AuthDbHelper transaction; stage 6 takes the user's answer on transaction content; stage
 * 3 opens the user-verification dialog; stage 4 reads its result; stage 7 signs, and stage 11
 * re-signs after a user pick. Every outcome calls finish, which posts stage 10 to close the
 * transaction and reply through the activity. setContext and setAdditionalInfo must be called
 * before startStage, because stage 1 reads both fields.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.AuthenticateRequest;
import com.dalleria.oms.asm.command.AuthenticateResponse;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.asm.storage.ShortValueHolder;
import com.dalleria.oms.asm.storage.TransactionRecord;
import com.dalleria.oms.auth.command.SignCmd;
import com.dalleria.oms.auth.command.SignCmdResp;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.command2.AuthSigner;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.KeyRecord;
import com.priretec.fido.client.asm.protocol.AuthenticateOut;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.util.LineBase64;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Authenticate 요청을 처리하는 클래스 (ASMRegisterHandler 와 같은 단계 구조).
 * 1 요청 파싱/인증장치·키핸들 선택 → 6 거래 확인 → 3 사용자 인증 → 4 인증 결과 → 7 SignCmd 서명
 * → 11 사용자 선택 → 10 응답.
 */
public class ASMAuthenticateHandler extends Handler {
    private ASMProcessorActivity mActivity;
    private final String mRequestString;
    private final AuthenticatorDbHelper mASMDbHelper;
    private final AuthDbHelper mAuthDbHelper;
    private Context m_context;
    private AdditionalInfoContext m_AdditionalInfoContext;

    /**
     * Stage of the last handled message; a message with what 0 replays this stage.
     */
    private int mCurrentStage;
    private AuthenticateRequest mASMRequest;
    private AuthenticatorRecord mSelectedAuthenticator;
    private ASMAccessDlgHelper m_dlgHelper;
    private Bundle mAddInfo;
    /**
     * Filled by findKeyHandles in stage 1 and signed in stage 7.
     */
    private byte[][] mKeyHandles;
    /**
     * Token from the verification dialog, stored against the aaid and sent as the SignCmd
     * auxiliary data.
     */
    private byte[] mUVToken;
    /**
     * Kept for signing until release zeros it in place.
     */
    private byte[] mTemporaryWrapKey;
    /**
     * SHA-256 of the first transaction content; null when the request has none, so the SignCmd
     * credential is then null too.
     */
    private byte[] mTcHash;
    /**
     * Set only when the signer returns more than one item, for the user pick in stage 11.
     */
    private UserNameKeyHandle[] mUserHandles;
    private AuthenticateOut mAuthenticateOut;
    private short mASMResponseCode;

    public ASMAuthenticateHandler(ASMProcessorActivity act, String origin,
                                  AuthenticatorDbHelper asmDbHelper, AuthDbHelper authDbHelper) {
        mActivity = act;
        mRequestString = origin;
        mASMDbHelper = asmDbHelper;
        mAuthDbHelper = authDbHelper;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    public void setAdditionalInfo(AdditionalInfoContext addinfoCtx) {
        m_AdditionalInfoContext = addinfoCtx;
    }

    public int getCurrentStage() {
        return mCurrentStage;
    }

    /**
     * Only posts message 1, so stage 1 runs later on this handler's looper, not inside this call.
     */
    public void startStage() {
        sendEmptyMessage(1);
    }

    /**
     * With mActivity null, stage 10 still ends the transaction but sends no reply.
     */
    public void release() {
        mActivity = null;
        m_context = null;
        if (mTemporaryWrapKey != null) {
            Arrays.fill(mTemporaryWrapKey, (byte) 0);
        }
    }

    /**
     * Codes used: 0 success, 1 general failure, 3 cancel, 239, 253, 254, a vendor code plus 10000,
     * or a negated signer status.
     */
    private void finish(short code) {
        mASMResponseCode = code;
        sendEmptyMessage(10);
    }

    @Override
    public void handleMessage(Message msg) {
        // Lets a caller resume the current stage without knowing its number.
        if (msg.what == 0) {
            msg.what = mCurrentStage;
        }
        // Message.getData creates an empty Bundle when none is set, so a missing flag reads as
        // false; a stage 6 message without "userconfirm" therefore finishes with 3.
        Bundle data = msg.getData();
        switch (msg.what) {
            case 1: {
                mCurrentStage = 1;
                // Ended only in stage 10, which marks it successful only for code 0; every early
                // finish still passes through stage 10.
                mAuthDbHelper.beginTransaction();
                try {
                    mASMRequest = AuthenticateRequest.parse(mRequestString);
                } catch (Exception e) {
                    mASMRequest = null;
                }
                if (mASMRequest == null || mASMRequest.getArgs() == null || mASMRequest.getAuthenticatorIndex() == null) {
                    finish((short) 1);
                    return;
                }
                mSelectedAuthenticator = mASMDbHelper.getRecord(mASMRequest.getAuthenticatorIndex());
                if (mSelectedAuthenticator == null) {
                    finish((short) 1);
                    return;
                }
                // An empty result, including when no records load, ends the request with code 1.
                mKeyHandles = findKeyHandles(mSelectedAuthenticator.getAaid(), mASMRequest.getArgs().getKeyIDs());
                if (mKeyHandles.length == 0) {
                    finish((short) 1);
                    return;
                }
                if (!ASMAccessDlgHelper.isPreDlgHelper(mSelectedAuthenticator.getAaid())) {
                    finish((short) 1);
                    return;
                }
                m_dlgHelper = new ASMAccessOSFingerDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
                m_dlgHelper.setContext(m_context);
                mAddInfo = new Bundle();
                mAddInfo.putString("aaid", mSelectedAuthenticator.getAaid());
                // The wrap_key entry carries the key record's IV, and only when a record exists
                // for the aaid.
                KeyRecord keyRecord = mAuthDbHelper.loadAuthenticatorByAaid(mSelectedAuthenticator.getAaid().getBytes());
                if (keyRecord != null) {
                    mAddInfo.putByteArray("wrap_key", keyRecord.getIv());
                }
                if (m_AdditionalInfoContext != null) {
                    mAddInfo.putString("transaction_id", m_AdditionalInfoContext.getTrId());
                    mAddInfo.putString("device_id", m_AdditionalInfoContext.getDeviceId());
                    mAddInfo.putString("userid", m_AdditionalInfoContext.getUserId());
                }
                if (!m_dlgHelper.isEvaluate(mAddInfo)) {
                    finish((short) 239);
                    return;
                }
                AuthenticateIn args = mASMRequest.getArgs();
                // Only the first transaction entry is used, hashed over content.getBytes() in the
                // platform default charset.
                if (args.getTransaction() != null && args.getTransaction().length > 0
                        && args.getTransaction()[0].content != null) {
                    String content = args.getTransaction()[0].content;
                    try {
                        mTcHash = CryptoHelper.sha256(content.getBytes());
                    } catch (Exception e) {
                        finish((short) 1);
                        return;
                    }
                    // Stage is set before the dialog opens, so the activity's answer can come back
                    // as message 6 or as a what 0 replay.
                    mCurrentStage = 6;
                    mActivity.openTransactionContentConfirmDialog(content);
                    return;
                }
                sendEmptyMessage(3);
                return;
            }
            case 6: {
                mCurrentStage = 6;
                if (!data.getBoolean("userconfirm")) {
                    finish((short) 3);
                    return;
                }
                sendEmptyMessage(3);
                return;
            }
            case 3: {
                mCurrentStage = 3;
                // The dialog helper was built with this handler; stage 4 reads the flags of its
                // result.
                m_dlgHelper.openAuthenticateInputDialog(mSelectedAuthenticator.getAaid().getBytes(), data, mAddInfo);
                return;
            }
            case 4: {
                mCurrentStage = 4;
                // Flags are checked in this order and the first true one wins; a vendor code of 5
                // becomes 10005, while the int sum is cast to short, so 23000 gives 33000 and then
                // -32536.
                if (data.getBoolean("usercancel")) {
                    finish((short) 3);
                } else if (data.getBoolean("wrapfail")) {
                    finish((short) 253);
                } else if (data.getBoolean("verifyfail")) {
                    finish((short) 254);
                } else if (data.getBoolean("samsungfail")) {
                    finish((short) (data.getShort("samsungfailcode") + 10000));
                } else if (data.getBoolean("internalerror")) {
                    short code = data.getShort("internalerrorcode", (short) 0);
                    // A missing or zero error code is reported as 1.
                    finish(code == 0 ? 1 : code);
                } else {
                    // The key name comes from ShortValueHolder.xorDecode; an absent key leaves any
                    // earlier wrap key in place.
                    byte[] wrapKey = data.getByteArray(ShortValueHolder.xorDecode(""));
                    if (wrapKey != null) {
                        mTemporaryWrapKey = wrapKey;
                    }
                    mUVToken = data.getByteArray("uvtoken");
                    // The token is stored before signing; if the update fails, no signature is
                    // attempted.
                    if (!mASMDbHelper.updateBlob(mSelectedAuthenticator.getAaid(), mUVToken)) {
                        finish((short) 1);
                        return;
                    }
                    sendEmptyMessage(7);
                }
                return;
            }
            case 7: {
                mCurrentStage = 7;
                sign(mKeyHandles);
                return;
            }
            case 11: {
                mCurrentStage = 11;
                if (!data.getBoolean("userconfirm") || mUserHandles == null) {
                    finish((short) 3);
                    return;
                }
                int index = data.getInt("usernameindex");
                // The new SignCmd carries only the picked user's key handle; if the signer again
                // returns several items, stage 11 repeats.
                sign(new byte[][]{mUserHandles[index].getKeyHandle()});
                return;
            }
            case 10: {
                mCurrentStage = 10;
                AuthenticateResponse response = new AuthenticateResponse();
                response.setStatusCode(mASMResponseCode);
                // Response data is attached only on success; other codes send the status alone.
                if (mASMResponseCode == 0) {
                    response.setResponseData(mAuthenticateOut);
                    mAuthDbHelper.setTransactionSuccessful();
                }
                try {
                    // If ending the transaction throws, the activity gets an error response
                    // instead of the JSON status.
                    mAuthDbHelper.endTransaction();
                } catch (Exception e) {
                    if (mActivity != null) {
                        mActivity.returnErrorResponseFromHelper();
                    }
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("message", response.toJson());
                if (mActivity != null) {
                    mActivity.responseToFidoClient(bundle, Activity.RESULT_OK);
                }
                return;
            }
            default:
        }
    }

    /** Builds the SignCmd for the given key handles, runs AuthSigner and handles its answer. */
    private void sign(byte[][] keyHandles) {
        AuthenticateIn args = mASMRequest.getArgs();
        SignCmd signCmd = new SignCmd();
        // The authenticator index is narrowed to a byte, so 2 stays 2 and 300 becomes 44.
        signCmd.setCmdCode((byte) mASMRequest.getAuthenticatorIndex().shortValue());
        signCmd.setAuxData(mUVToken);
        signCmd.setEntries(keyHandles);
        // A null appID or final challenge leaves that SignCmd field null rather than empty.
        signCmd.setSignData(args.getAppID() == null ? null : args.getAppID().getBytes());
        signCmd.setNonce(args.getFinalChallenge() == null ? null : args.getFinalChallenge().getBytes());
        signCmd.setCredential(mTcHash);
        SignCmdResp resp;
        try {
            AuthSigner signer = new AuthSigner();
            signer.setAdditionalInfo(m_AdditionalInfoContext);
            // The wrap key goes to the signer beside the encoded command; any exception ends the
            // request with 1.
            resp = SignCmdResp.parse(signer.processAuthSign(m_context, signCmd.encode(), mTemporaryWrapKey));
        } catch (Exception e) {
            finish((short) 1);
            return;
        }
        if (resp.getStatus() != 0) {
            short status = resp.getStatus();
            // Status 2 stays 2 and 5 becomes 3 (cancel); any other status is negated, so 4 gives
            // -4.
            finish(status == 2 ? 2 : status == 5 ? 3 : (short) (-1 * status));
            return;
        }
        // Zero or one item produces the assertion; more items need a user pick first.
        if (resp.getItems() != null && resp.getItems().length > 1) {
            mUserHandles = resp.getItems();
            mCurrentStage = 11;
            mActivity.openSelectUserNameDialog(mUserHandles);
            return;
        }
        mAuthenticateOut = new AuthenticateOut();
        mAuthenticateOut.setAssertionScheme(mSelectedAuthenticator.getAssertionScheme());
        // The assertion is the whole raw signer response, compact base64.
        mAuthenticateOut.setAssertion(LineBase64.encodeCompactToString(resp.getRawBytes()));
        finish((short) 0);
    }

    /** Key handles registered for the authenticator, restricted to the requested keyIDs when given. */
    private byte[][] findKeyHandles(String aaid, String[] keyIDs) {
        // A record matches when its request id equals the aaid and, if keyIDs is non-empty, its
        // origin is one of them. With keyIDs ["k1"] and two records for the aaid with origins k1
        // and k2, one handle is returned; with keyIDs null or empty, both are.
        ArrayList<byte[]> handles = new ArrayList<>();
        ArrayList<TransactionRecord> records = mASMDbHelper.loadRecords();
        if (records != null) {
            for (TransactionRecord r : records) {
                if (!aaid.equals(r.getRequestId())) {
                    continue;
                }
                if (keyIDs != null && keyIDs.length > 0 && !Arrays.asList(keyIDs).contains(r.getOrigin())) {
                    continue;
                }
                handles.add(LineBase64.decodeUrlSafe(r.getPayload()));
            }
        }
        return handles.toArray(new byte[0][]);
    }
}
