/*
 * Runs one authenticator registration as a chain of numbered stages, all handled in handleMessage;
 * each stage records itself in mCurrentStage and moves on by queuing the next stage with
 * sendEmptyMessage. startStage runs Stage01, which opens transactions on both databases, looks up
 * the selected authenticator, picks either a built-in dialog helper or the SDK helper, and routes
 * to enrollment, verification or enrollment reset. The dialog helpers get this handler and post
 * their results back as messages whose bundles carry flags such as "usercancel" and the UV token.
 * Later stages build a register command TLV, run it through AuthRegister on a TEE or software
 * path, parse the reply, store a transaction record and, when allowed, request a private
 * certificate. Success and failure paths meet in Stage10, which ends both transactions and sends a
 * JSON response bundle to the activity.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.util.Base64Helper;
import com.priretec.fido.util.LineBase64;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPByteUtils;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.priretec.fido.client.asm.protocol.RegisterOut;
import com.dalleria.oms.asm.command.RegisterResponse;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.asm.context.ExtensionContext;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.storage.ShortValueHolder;
import com.dalleria.oms.asm.storage.TransactionRecord;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.command.RegisterCmd;
import com.dalleria.oms.auth.command.RegisterCmdResp;
import com.dalleria.oms.auth.command2.AuthRegister;
import com.dalleria.oms.auth.command2.AuthSettings;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.KeyRecord;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.wellavik.onepass.biocertmanager.OPPrivateCertManager;
import com.dalleria.wellavik.onepass.biocertmanager.callback.IOPResultCallback;
import com.dalleria.wellavik.onepass.biocertmanager.util.OPCertManagerUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A message-driven state machine: each stage runs in its own dispatch, so the fields below carry
 * data from one stage to the next.
 */
public class ASMRegisterHandler extends ASMRegProc {
	
	/**
	 * Set in Stage06 only when a custom challenge is supplied, then returned through
	 * getRespAdditionanData; it stays null on the plain challenge path.
	 */
	String mFinalChallenge;
	/**
	 * JSON of the custom challenge after Stage06 attaches the extension to it; set together with
	 * mFinalChallenge.
	 */
	String mNewCustomChallenge;
	/**
	 * True when ASMAccessDlgHelper.isPreDlgHelper accepts the selected AAID; every stage that
	 * opens a dialog uses it to choose between m_dlgHelper and m_dlgSDKHelper.
	 */
	boolean mIsAsmOwnAuthenticator;
	ASMAccessDlgHelper m_dlgHelper;
	ASMAccessDlgSDKHelper m_dlgSDKHelper;
	/**
	 * UV token taken from the enrollment or verification result bundle; it is stored with
	 * updateBlob and becomes the trailer of the register command.
	 */
	byte[] mUVToken;
	/**
	 * Set only in the TEE branch of createDlgHelper. It makes Stage04 skip the input dialog,
	 * Stage07 call registerWithTee, and Stage08 check the result bundle for errors.
	 */
	boolean mIsTEEAuthenticatorSelected;
	String mSelectedAaid;
	/**
	 * Serialized command built in Stage06 and consumed by Stage07.
	 */
	byte[] mRegisterCommandTLV;
	/**
	 * Raw authenticator reply from Stage07, parsed in Stage08.
	 */
	byte[] mRegisterResponseTLV;
	private RegisterOut mRegisterOut;
	RegisterCmdResp mRegisterResponse;
	/**
	 * Updated from any incoming message bundle that carries the token; it goes into the response
	 * only when ASMUtility.isLoadedSamsungPass reports true.
	 */
	private String AUTH_TOKEN;	
	private static final String CLASS_NAME="ASMRegisterHandler";
	/**
	 * Extra parameters passed to every dialog helper call. It is created once and then reused, so
	 * keys from an earlier run remain unless Stage01 writes over them.
	 */
	private Bundle mAddInfo = null;
	private byte[] mPrivCertificate = null;
	private byte[] mPrivPublicKey = null;
	private byte[] mPrivPOPSign = null;
	/**
	 * Reset and possibly set by checkPrivateCertSatus in Stage01; Stage09 reads it to decide
	 * whether Stage12 runs before Stage10.
	 */
	private boolean mCanIssuePrivateCert = false;
	/**
	 * Thirty-two random bytes made in Stage01. The base64 form goes to the dialogs as "key_id",
	 * and the raw bytes go to the software AuthRegister.register call.
	 */
	byte[] mTemporaryKeyId;
	/**
	 * Wrap key delivered by a Stage03 or Stage05 bundle; Stage07 fills it with zeros after the
	 * register call.
	 */
	byte[] mTemporaryWrapKey;
	AdditionalInfoContext m_AdditionalInfoContext;
	/**
	 * Detail code put into the response bundle; it stays 1 unless an exception code or the
	 * private-certificate checks replace it.
	 */
	private int mDetailStatusCode = 1;
	private Context m_context;
	/**
	 * Only forwards to ASMRegProc; setContext and setAdditionalInfo still have to be called before
	 * startStage.
	 */
	public ASMRegisterHandler(ASMProcessorActivity act, String origin,
			AuthenticatorDbHelper dbHelper,AuthDbHelper authDbHelper) {
		super(act, origin, dbHelper,authDbHelper);
		OnePassLogger.d("ASMRegisterHandler", "ASMRegisterHandler", ShortValueHolder.xorDecode(""));
		OnePassLogger.d("ASMRegisterHandler", "ASMRegisterHandler", CryptoException.xorDecodeMessage(""));
		
	}	
	
	
	/**
	 * Returns the stage last entered; handleMessage also falls back to this value for a message
	 * whose what is 0.
	 */
	public int getCurrentStage(){
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+mCurrentStage);
		return mCurrentStage;
	}

	
	/**
	 * Builds the record that Stage09 stores, from the parsed register response and m_context, so
	 * it must run after Stage08. It sets the request id to the AAID, the channel to the base64
	 * caller id, the payload to the base64 extra data, the origin to the base64 key data and the
	 * signature to the base64 persona id.
	 */
	private TransactionRecord createASMRegisterInfo()
	{
		
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));		
		TransactionRecord tRec = new TransactionRecord();
		tRec.setRequestId(mSelectedAuthenticator.getAaid());
		tRec.setUserName(mASMRequest.getArgs().getUserName());
		tRec.setChannelId(LineBase64.encodeCompactToString(ASMUtility.getCallerID(m_context)));
		tRec.setTimestamp(System.currentTimeMillis());		
		tRec.setPayload(LineBase64.encodeCompactToString(mRegisterResponse.getExtra()));
		
		byte[] hashedApp = mRegisterResponse.getKeyInfo().getKeyData();
		tRec.setOrigin(LineBase64.encodeCompactToString(hashedApp));
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+LineBase64.encodeCompactToString(hashedApp));

		tRec.setSignature(LineBase64.encodeCompactToString(ASMUtility.getPersonaId(m_context)));
		
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));	
		return tRec;
	}	
	

	/**
	 * Derives the key-handle access token from the user name bytes in the platform default
	 * charset, the blob stored for this AAID, the persona id and the caller id. Stage03 and
	 * Stage05 write the UV token under the same AAID with updateBlob just before Stage06 calls
	 * this.
	 */
	private byte[] createKHAccessToken(String aaid)
	{
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));	
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+aaid);
		byte[] userId = mASMRequest.getArgs().getUserName().getBytes();
		byte[] salt = mASMDbHelper.queryBlob(aaid);
		byte[] personaId = ASMUtility.getPersonaId(m_context);
		byte[] callerId = ASMUtility.getCallerID(m_context);
		
		byte[] token = ASMUtility.generateKHAccessToken(userId,salt,personaId,callerId);

		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));	
		return token;
	}
	/**
	 * Fills the register command from the request and the Stage06 inputs. The type byte is the
	 * authenticator index truncated to eight bits, so an index of 258 gives type 2. A serialize
	 * failure returns null, which Stage06 reports as response code 1.
	 */
	private byte[] createRegisterCmdTLV(byte[] finalChallengeHash, byte[] kHAccessToken)
	{
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		RegisterCmd registerCmd = new RegisterCmd();
		byte type = (byte)mASMRequest.getAuthenticatorIndex().shortValue();
		registerCmd.setType(type);
		byte[] context = mASMRequest.getArgs().getUserName().getBytes();
		registerCmd.setExtraData(context);
		short status = mASMRequest.getArgs().getAttestationType();
		registerCmd.setStatus(status);
		registerCmd.setFirstBlob(finalChallengeHash);
		registerCmd.setThirdBlob(kHAccessToken);		
		registerCmd.setSecondBlob(mASMRequest.getArgs().getAppId().getBytes());
		registerCmd.setTrailerData(mUVToken);
		byte[] data = null;
		try {
			data = registerCmd.serialize();
		}
		catch(TlvException e) {	
			OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+e.getMessage());
			OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			return null;

		}
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		return data;
	}
	/**
	 * Reuses a helper that is already held. Otherwise it picks a helper class by testing
	 * substrings of the AAID in order, so the first match wins. It returns null when nothing
	 * matches, and Stage01 then ends with code 1.
	 */
	private ASMAccessDlgHelper createDlgHelper(String aaid)
	{
		OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
		OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+aaid);
		if (m_dlgHelper!= null) {
			OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return m_dlgHelper;
		}
		if (aaid.contains("")
				|| aaid.contains("")) {
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return new ASMAccessOSFingerDlgHelper(mActivity,mASMDbHelper,mAuthDbHelper,this);
		}
		else if(aaid.contains("")) {
			// The only place the TEE flag is set; the flag stays set for the rest of the run.
			this.mIsTEEAuthenticatorSelected = true;
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return new ASMAccessOSFingerTeeDlgHelper(mActivity,mASMDbHelper,mAuthDbHelper,this);
		}
		else if(aaid.contains("")
				|| aaid.contains("")) {
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return new ASMAccessPinDlgHelper(mActivity,mASMDbHelper,mAuthDbHelper,this);
		}
		else if(aaid.contains("")) {
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			// The two SPass branches differ only in the mode argument, 1 here and 2 below; both
			// also pass the additional info context and the user name.
			return new ASMAccessSPassDlgHelper(mActivity,mASMDbHelper,mAuthDbHelper,this,1,m_AdditionalInfoContext,mASMRequest.getArgs().getUserName());
		}
		else if(aaid.contains("")) {
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return new ASMAccessSPassDlgHelper(mActivity,mASMDbHelper,mAuthDbHelper,this,2,m_AdditionalInfoContext,mASMRequest.getArgs().getUserName());
		}
		else if(aaid.contains("")) {
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return new ASMAccessSilentDlgHelper(mActivity,mASMDbHelper,mAuthDbHelper,this);
		}
		else {
			OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return null;
		}
	}	
	/**
	 * Creates an SDK helper only when none is held; when m_dlgSDKHelper is already set it returns
	 * null, and Stage01 treats that as a failure with code 1.
	 */
	private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid)
	{
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+aaid);
		if (m_dlgSDKHelper== null) {
		
			OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			return ASMAccessDlgSDKHelper.getInstance(m_context,this.mASMDbHelper,this.mAuthDbHelper,this,aaid,mActivity);
		}else{
			
			
			OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			return null;
		}
		
		
	}
	
	/**
	 * Maps a non-zero authenticator status to an ASM code: 2 stays 2, 5 becomes 3, and any other
	 * value is negated, so 7 becomes -7. Stage08 is the only caller.
	 */
	private short getASMErrorCode(Short errorCode)
	{
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+errorCode);
		if (errorCode.shortValue() == 2) {
			OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			return 2;
		}
		else if (errorCode.shortValue() == 5) {
			OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			return 3;
		}
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		return (short) (errorCode.shortValue() * -1);
	}
	
	/**
	 * Calls handleMessage directly, so Stage01 runs at once on the caller's thread; every later
	 * stage arrives through the message queue.
	 */
	public void startStage(){	
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		Message msg = new Message();
		msg.what = Stage01_Start;
		handleMessage(msg);
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
	}
	
	@Override
	public void handleMessage(Message msg){
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		
		// A message whose what is 0 replays the current stage, so a dialog result bundle reaches
		// the stage that opened the dialog.
		if(msg.what==0)
			msg.what = mCurrentStage;
		Bundle data = msg.getData();
		
		// Any bundle that carries the token replaces AUTH_TOKEN, so the last one seen is what
		// Stage10 returns.
		if(data!=null&& data.getString(ShortValueHolder.xorDecode(""))!=null) {
			AUTH_TOKEN = data.getString(CryptoException.xorDecodeMessage(""));
		}
		
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+ msg.what);
		switch(msg.what){
		case Stage01_Start:{
			mCurrentStage = Stage01_Start;
			// Both transactions stay open until Stage10 ends them, and the failure paths in this
			// stage queue Stage10 for that reason.
			mAuthDbHelper.beginTransaction();
			mASMDbHelper.beginTransaction();
			mASMRequest = createRegisterRequest();
			if (mASMRequest == null) {
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				return;
			}
			short aaid = mASMRequest.getAuthenticatorIndex();
			
			mSelectedAuthenticator = mASMDbHelper.getRecord(aaid);
			if(mSelectedAuthenticator == null)
			{
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				return;
			}
			// private cert status 체크 및 issue 가능 aaid인지 검사
			if( !checkPrivateCertSatus(mSelectedAuthenticator.getAaid()) ){
				// checkPrivateCertSatus has already set the error and queued Stage10 when it
				// returns false, so this only leaves the stage.
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				return ;
			}

			mIsAsmOwnAuthenticator = ASMAccessDlgHelper.isPreDlgHelper(mSelectedAuthenticator.getAaid());
			mSelectedAaid = mSelectedAuthenticator.getAaid();
			if(mIsAsmOwnAuthenticator)
			{
				m_dlgHelper = createDlgHelper(mSelectedAuthenticator.getAaid());
				if (m_dlgHelper == null) {
					this.mASMResponseCode = 1;
					sendEmptyMessage(Stage10_ReturnRegisterResponse);
					OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
					OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
					return;
				}
				m_dlgHelper.setContext(m_context);
			}
			else
			{
				m_dlgSDKHelper = createDlgSDKHelper(mSelectedAuthenticator.getAaid());
				if (m_dlgSDKHelper == null) {
					this.mASMResponseCode = 1;
					sendEmptyMessage(Stage10_ReturnRegisterResponse);
					OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
					OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
					return;
				}
			}
			// Replaces any key id left from an earlier run with fresh random bytes.
			if (mTemporaryKeyId != null) {
				mTemporaryKeyId = null;
			}
			this.mTemporaryKeyId = new byte[32];
			try 
			{
				
				CryptoHelper.fillRandom(mTemporaryKeyId);
			}
			catch(TlvException e) {
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+e.getMessage());
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}
			
			// The dialogs get the AAID and the key id; the raw key id stays in mTemporaryKeyId for
			// the software register call.
			String keyId = LineBase64.encodeCompactToString(mTemporaryKeyId); 
			if(mAddInfo == null){
				mAddInfo = new Bundle();
			}
			mAddInfo.putString("aaid", mSelectedAuthenticator.getAaid());
			mAddInfo.putString("key_id", keyId);


			// The "wrap_key" entry holds the IV of the stored key record for this AAID, which is
			// looked up by the AAID's bytes.
			KeyRecord keyRecord = mAuthDbHelper.loadAuthenticatorByAaid(mSelectedAuthenticator.getAaid().getBytes());

			byte[] wrapKey = keyRecord.getIv();
			mAddInfo.putByteArray("wrap_key", wrapKey);
			
			// Request context fields are copied only when setAdditionalInfo supplied a context.
			if (m_AdditionalInfoContext!=null){
				mAddInfo.putString("transaction_id", m_AdditionalInfoContext.getTrId());
				mAddInfo.putString("device_id", m_AdditionalInfoContext.getDeviceId());
				mAddInfo.putStringArray("onScreen", m_AdditionalInfoContext.getOnScreen());			
				mAddInfo.putString("site_id", m_AdditionalInfoContext.getSitdId());
				mAddInfo.putString("", m_AdditionalInfoContext.getSvcId());
				mAddInfo.putString("userid", m_AdditionalInfoContext.getUserId());
			} 			
			
			if(mIsAsmOwnAuthenticator)
			{

				// A helper that refuses to evaluate the request ends the run with code 239.
				if (!m_dlgHelper.isEvaluate(mAddInfo)) {
					mASMResponseCode = 239;
					sendEmptyMessage(Stage10_ReturnRegisterResponse);
					break;
				}
				// Only AAIDs outside the two excluded values can reach verification. One listed
				// AAID always resets enrollment, the others reset only when isEnrollment reports
				// false, and enrolled ones go to Stage04. The excluded AAIDs go straight to
				// enrollment.
				if (!"".equals(mSelectedAuthenticator.getAaid())
					&& !"".equals(mSelectedAuthenticator.getAaid())) {	
					if ("".equals(mSelectedAuthenticator.getAaid())) {
						m_dlgHelper.resetEnrollment(mSelectedAuthenticator.getAaid(), false, mAddInfo);
						sendEmptyMessage(Stage02_Enrollment);
						break;
					}
					if (!m_dlgHelper.isEnrollment(mAddInfo)) {
						m_dlgHelper.resetEnrollment(mSelectedAuthenticator.getAaid(), false, mAddInfo);
						sendEmptyMessage(Stage02_Enrollment);
						break;
					}
					sendEmptyMessage(Stage04_Verification);
					OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));	
					break;
				}
				sendEmptyMessage(Stage02_Enrollment);
				break;
			}
			else
			{
				// SDK authenticators always enter through Stage11, which decides between a reset
				// and a plain enrollment.
				sendEmptyMessage(Stage11_ResetEnrollment);
				break;
			}
		}
		case Stage02_Enrollment:{
			
			mCurrentStage = Stage02_Enrollment;
			// An empty bundle means the stage was entered by sendEmptyMessage rather than a dialog
			// result; sendASMStatus only logs, and the same bundle is then passed to the setup
			// dialog.
			if(msg.getData().size() == 0) {
				sendASMStatus(4);
			}
			if(mIsAsmOwnAuthenticator)
				m_dlgHelper.openSetupDialog(mSelectedAuthenticator.getAaid().getBytes(),msg.getData(),mAddInfo);
			else
				m_dlgSDKHelper.openSetupDlg(msg.getData(),mAddInfo);
			break;
		}
		case Stage04_Verification:{
			mCurrentStage = Stage04_Verification;
			// TEE authenticators skip the input dialog here and go straight to Stage05; user
			// verification happens later inside Stage07's dialog.
			if(mIsTEEAuthenticatorSelected) {
				sendEmptyMessage(Stage05_VerificationUVTokenWrapKey);
				break;
			}
			if(msg.getData().size() == 0) {
				sendASMStatus(4);
			}
			if(mIsAsmOwnAuthenticator)
				m_dlgHelper.openRegisterInputDialog(mSelectedAuthenticator.getAaid().getBytes(),msg.getData(),mAddInfo);
			else {
				
				// The SDK helper receives mode 5 along with the bundle and the extra parameters.
				m_dlgSDKHelper.openRegDlg(msg.getData(),5, mAddInfo);
				
			}
				
			break;
		}
		case Stage11_ResetEnrollment: {
			mCurrentStage = Stage11_ResetEnrollment;
			// For AAIDs outside the three excluded values, the SDK helper resets enrollment; the
			// excluded ones go straight to Stage02.
			if(!"".equals(mSelectedAuthenticator.getAaid())
					&& !"".equals(mSelectedAuthenticator.getAaid())
					&& !"".equals(mSelectedAuthenticator.getAaid())) {
				m_dlgSDKHelper.resetEnrollment(msg.getData(),mAddInfo);
			}
			else {
				sendEmptyMessage(Stage02_Enrollment);
			}
			break;
		}
		case Stage05_VerificationUVTokenWrapKey:{
			mCurrentStage = Stage05_VerificationUVTokenWrapKey;
			Bundle data1 = msg.getData();
			// A wrap key is kept only when the bundle carries one, so a key set earlier survives a
			// bundle without it.
			byte[] wrapKey = data1.getByteArray(CryptoException.xorDecodeMessage(""));

			if( wrapKey != null){
				this.mTemporaryWrapKey = wrapKey;
			}

			// A user cancel gives code 3. An internal error uses the carried code, and a missing
			// or zero code becomes 1, so a bundle with "internalerror" and no code ends with 1.
			if(data1.getBoolean("usercancel")){
				mASMResponseCode = 3;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.w(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}else if(data1.getBoolean("internalerror")){
				mASMResponseCode = data1.getShort("internalerrorcode", (short) 0);
				if(mASMResponseCode==0)
					mASMResponseCode =1;
				mASMResponseMessage = data1.getString("internalerrormessage");
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}

			// A bundle without "uvtoken" leaves mUVToken null before the store; a failed
			// updateBlob ends the run with code 1.
			mUVToken = data1.getByteArray("uvtoken");
			if(!mASMDbHelper.updateBlob(mSelectedAuthenticator.getAaid(),mUVToken)){
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}
			sendEmptyMessage(Stage06_GenerateRegisterCmd);
			break;
		}
		
		// The flags are tested in order and the first set one wins: usercancel 3, licensefail 252,
		// customkeyfail 239, wrapfail 253, verifyfail 254, samsungfail, then internalerror.
		case Stage03_EnrollmentUVTokenWrapKey:{
			mCurrentStage = Stage03_EnrollmentUVTokenWrapKey;
			
			Bundle data1 = msg.getData();
			if(data1.getBoolean("usercancel")){
				mASMResponseCode = 3;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}else if(data1.getBoolean("licensefail")){
				mASMResponseCode = 252;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}else if(data1.getBoolean("customkeyfail")){
				mASMResponseCode = 239;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}else if(data1.getBoolean("wrapfail")){
				mASMResponseCode = 253;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}else if(data1.getBoolean("verifyfail")){
				mASMResponseCode = 254;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}else if(data1.getBoolean("samsungfail")) {
				// Adds 10000 to the carried code and casts to short, so 7 gives 10007, while 25000
				// gives 35000, which wraps to -30536. A bundle without the code gives 10000.
				mASMResponseCode = (short) (data1.getShort("samsungfailcode") + 10000);
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}else if(data1.getBoolean("internalerror")){
				mASMResponseCode = data1.getShort("internalerrorcode", (short) 0);
				if(mASMResponseCode==0)
					mASMResponseCode =1;
				mASMResponseMessage = data1.getString("internalerrormessage");
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}
			
			// This is the success path: any wrap key and the UV token are kept, just as in
			// Stage05.
			byte[] wrapKey = data1.getByteArray(ShortValueHolder.xorDecode(""));

			if( wrapKey != null){
				this.mTemporaryWrapKey = wrapKey;

			}

			mUVToken = data1.getByteArray("uvtoken");
			if(!mASMDbHelper.updateBlob(mSelectedAuthenticator.getAaid(),mUVToken)){
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
				OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
				break;
			}
			
			sendEmptyMessage(Stage06_GenerateRegisterCmd);
			break;
		}
		case Stage06_GenerateRegisterCmd:{
			mCurrentStage = Stage06_GenerateRegisterCmd;

			// Needs the UV token stored by Stage03 or Stage05 under this AAID, which is why those
			// stages refuse to continue when updateBlob fails.
			byte[] kmAccessToken = createKHAccessToken(mSelectedAuthenticator.getAaid());
			if(kmAccessToken == null){
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}
			
			
			// Without a custom challenge the request's final challenge is hashed as it is, and
			// mFinalChallenge and mNewCustomChallenge stay null.
			String customChallenge = null;
			if(m_AdditionalInfoContext!=null){
				customChallenge = m_AdditionalInfoContext.getCustomChallenge();
			}
			String finalChallenge;
			if(customChallenge==null){
				finalChallenge = mASMRequest.getArgs().getFinalChallenge();
			}else{
				String challenge = mASMRequest.getArgs().getFinalChallenge();
				// Parses the custom challenge JSON and attaches a base64 JSON command list. When
				// the job type matches, that list holds a command with
				// SPassManagerActivitry.CERTIFICATE; otherwise it holds an empty ExtensionContext.
				CustomChallengeContext ctx = CustomChallengeContext.fromJSON(customChallenge);				
		
					ExtensionContext ex = new ExtensionContext();					
					String jobType = m_AdditionalInfoContext.getJobType();
					
					OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+jobType);
					if(ShortValueHolder.xorDecode("").equalsIgnoreCase(jobType)){	
						ex.setCommand(CryptoException.xorDecodeMessage(""));
						ex.setCertificate(SPassManagerActivitry.CERTIFICATE);
					}		
								
					
					CustomCmdsContext cuctx = new CustomCmdsContext();
					cuctx.addCommand(ex.getObject());
					String extension = cuctx.toJSONB64();
		
					ctx.setExtension(extension);

				// The new final challenge merges the request challenge with the updated custom
				// challenge. Both it and the updated JSON are kept for the response's additional
				// data.
				finalChallenge =  ASMUtility.getNewFinalChallengeParmas(challenge, ctx.getCustomChallenge());
				mFinalChallenge = finalChallenge;
				mNewCustomChallenge = ctx.toJSON();		
			}
			// SHA-256 of the challenge's UTF-8 bytes, always 32 bytes; a null result ends the run
			// with code 1.
			byte[] finalChallageHash = hashFinalChallenge(finalChallenge);
			if(finalChallageHash == null){
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}

			mRegisterCommandTLV = createRegisterCmdTLV(finalChallageHash,kmAccessToken);
			if(mRegisterCommandTLV == null){
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}
			sendEmptyMessage(Stage07_CallAuthRegister);
			break;
		}
		// Sends the command to the authenticator. TLV exceptions keep their code as the detail
		// status and their message as the result message, with response code 1.
		case Stage07_CallAuthRegister:{
			mCurrentStage = Stage07_CallAuthRegister;	
			Bundle data1 = msg.getData();
				
			AuthRegister authRegister = new AuthRegister();
			  		
			if(mIsTEEAuthenticatorSelected) {
				// The TEE register call runs only when the bundle lacks "resultCode", so a
				// re-entry carrying a result does not run it again.
				if (!data1.containsKey("resultCode")) {
					this.sendASMStatus(4);
					try {
						mRegisterResponseTLV = authRegister.registerWithTee(m_context,mRegisterCommandTLV,FingerKeyChain.getInstance());
					}
					catch(TlvException e) {
						OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
						OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+e.getMessage());
						mDetailStatusCode = (short) e.getCode();
						mASMResponseCode = 1;
						mASMResponseMessage = e.getMessage();
						sendEmptyMessage(Stage10_ReturnRegisterResponse);
						OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
						return;
					}
					if (mRegisterResponseTLV == null) {
						OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
						mASMResponseCode = 1;
						sendEmptyMessage(Stage10_ReturnRegisterResponse);
						OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
						return;
					}
				}
				// Built-in TEE helpers get the last key id and an input dialog, and the stage ends
				// without queuing Stage08; the next step comes from the message the dialog helper
				// sends back.
				if(mIsAsmOwnAuthenticator)
				{
					data1.putByteArray("keyId", FingerKeyChain.getInstance().getLastKey());
					OnePassLogger.printHex(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""), FingerKeyChain.getInstance().getLastKey());
					m_dlgHelper.openRegisterInputDialog(mSelectedAuthenticator.getAaid().getBytes(), data1,mAddInfo);
					break;
				}
			}
			else {
				try {
					// On the software path the public key and proof-of-possession signature are
					// kept for Stage12 and for the response's additional data.
					mRegisterResponseTLV = authRegister.register(m_context,mRegisterCommandTLV,this.mTemporaryWrapKey,mTemporaryKeyId);
					mPrivPublicKey = authRegister.getPublicKey();
					mPrivPOPSign = authRegister.getSignature();
				}
				catch(TlvException e) {
					OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
					OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+e.getMessage());
					mDetailStatusCode = (short) e.getCode();
					mASMResponseCode = 1;
					mASMResponseMessage = e.getMessage();
					sendEmptyMessage(Stage10_ReturnRegisterResponse);
					OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
					return;
				}
			}
			// The wrap key is not needed after registration, so it is overwritten with zeros
			// before the response is checked.
			if (mTemporaryWrapKey != null) {
				Arrays.fill(mTemporaryWrapKey, (byte)0); 
			}
			sendEmptyMessage(Stage08_CheckRegisterCmdResp);	
			break;
		}
		case Stage08_CheckRegisterCmdResp:{
			mCurrentStage = Stage08_CheckRegisterCmdResp;

			// TEE result bundles go through isErrorBundle, which sets the code and queues Stage10
			// itself, so this stage just stops.
			if(mIsTEEAuthenticatorSelected && isErrorBundle(msg)){
				OnePassLogger.w(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}
			
			try {
				mRegisterResponse = RegisterCmdResp.parse(mRegisterResponseTLV);
			}
			catch(TlvException e) {
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+e.getMessage());
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				return;
			}
			// Any non-zero authenticator status is translated by getASMErrorCode before Stage10
			// reports it.
			if(mRegisterResponse.getStatus().shortValue()!=0) {	
				this.mASMResponseCode = getASMErrorCode(mRegisterResponse.getStatus());
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}
			sendEmptyMessage(Stage09_GenerateRegisterOut);
			
			break;
		}
		
		case Stage09_GenerateRegisterOut:{
			mCurrentStage = Stage09_GenerateRegisterOut;
		
			// The output uses the authenticator's assertion scheme and the base64 payload of the
			// parsed response as the assertion.
			mRegisterOut = new RegisterOut();
			mRegisterOut.setAssertionScheme(mSelectedAuthenticator.getAssertionScheme());
			byte[] regPayload = mRegisterResponse.getPayload();
			String registerResponseTLV = LineBase64.encodeCompactToString(regPayload);
			mRegisterOut.setAssertion(registerResponseTLV);
			
			TransactionRecord tRec = createASMRegisterInfo();
			// The transaction record is written inside the open transaction; a failed insert ends
			// the run with code 1.
			if(!mASMDbHelper.insertEntry(tRec))
			{
				this.mASMResponseCode = 1;
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
				OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
				break;
			}
			
			// Loads every stored record and logs its origin; nothing here changes the result.
			ArrayList<TransactionRecord> tList = mASMDbHelper.loadRecords();
			for(int i=0; i < tList.size(); i++)
			{
				TransactionRecord t = tList.get(i);
				String content = t.getOrigin();
				OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+i+ShortValueHolder.xorDecode("")+content);
			}
			// Code 0 is set before the optional Stage12, so a successful certificate issue keeps
			// it and a failure replaces it with 1.
			mASMResponseCode = 0;
			if( mCanIssuePrivateCert ) {
				sendEmptyMessage(Stage12_IssuePrivateCert);
			}
			else
			{
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
			}
			break;
		}

		case Stage10_ReturnRegisterResponse:{
			mCurrentStage = Stage10_ReturnRegisterResponse;
			RegisterResponse regResp = new RegisterResponse();
			regResp.setStatusCode(mASMResponseCode);
			
			// Only status 0 attaches the RegisterOut and marks both transactions successful before
			// they end; any other status ends them without that mark.
			if(this.mASMResponseCode == 0){

				regResp.setResponseData(mRegisterOut);
				mAuthDbHelper.setTransactionSuccessful();
				mASMDbHelper.markTransactionSuccessful();
			}else{
				OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""),ShortValueHolder.xorDecode("")+ mASMResponseCode);
				
				
			}
			// If ending a transaction throws, the activity gets returnErrorResponseFromHelper and
			// no response bundle is sent.
			try
			{
				mAuthDbHelper.endTransaction();
				mASMDbHelper.endTransaction();

			}
			catch(Exception e)
			{
				OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+e.getMessage());
				OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
				OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
				if(mActivity != null) {
					mActivity.returnErrorResponseFromHelper();
				}
				return;
			}
			
			String resp = regResp.toJSON();		
			
			OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+resp);
			// The bundle carries the JSON response under "message", the additional-data JSON,
			// "resultMsg" when a message is present, and the detail status; RESULT_OK is sent
			// whatever the status code is.
			Bundle bundle = new Bundle();
			bundle.putString("message", resp);
			bundle.putString(CryptoException.xorDecodeMessage(""), this.getRespAdditionanData().toJSON());
			
			if( mASMResponseMessage != null && !mASMResponseMessage.isEmpty() ){
				bundle.putString("resultMsg", mASMResponseMessage);
			}

			bundle.putInt(ShortValueHolder.xorDecode(""), mDetailStatusCode);
			

			if(mActivity != null) {
				mActivity.responseToFidoClient(bundle, Activity.RESULT_OK);
				break;
			}

			break;
		}

		case Stage12_IssuePrivateCert:
		{
			mCurrentStage = Stage12_IssuePrivateCert;
			try {
				// On success the issue callback queues Stage10 later. Exceptions thrown before
				// that set code 1: a TlvException passes its own code as the detail (6089 to 6091
				// from requestIssue), and any other exception gives 6039.
				requestIssue(mPrivPublicKey);
			}
			catch(TlvException e) {
				OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+e.toString());
				mASMResponseCode = 1;
				mDetailStatusCode = e.getCode();
				mASMResponseMessage = e.getMessage();
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
			}
			catch (Exception e) {
				OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+e.toString());
				mASMResponseCode = 1;
				mDetailStatusCode = 6039;
				mASMResponseMessage = e.getMessage();
				sendEmptyMessage(Stage10_ReturnRegisterResponse);
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Checks a TEE result bundle in flag order: usercancel 3, verifyfail 254, wrapfail 253, then
	 * internalerror with its carried code, where 0 or a missing code becomes 1. A match queues
	 * Stage10 and returns true; a null bundle or no flag returns false.
	 */
	boolean isErrorBundle(Message msg)
	{
		OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
		Bundle data = msg.getData();
					
		if(data==null)
		{
			OnePassLogger.w(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return false;
		} 
		if(data.getBoolean("usercancel")){
			mASMResponseCode = 3;
			sendEmptyMessage(Stage10_ReturnRegisterResponse);
			OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return true;
		}else if(data.getBoolean("verifyfail")){
			mASMResponseCode = 254;
			sendEmptyMessage(Stage10_ReturnRegisterResponse);
			OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return true;
		}else if(data.getBoolean("wrapfail")){
			mASMResponseCode = 253;
			sendEmptyMessage(Stage10_ReturnRegisterResponse);
			OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return true;
		}else if(data.getBoolean("internalerror")){
			mASMResponseCode = data.getShort("internalerrorcode", (short) 0);
			if(mASMResponseCode==0)
				mASMResponseCode =1;
			mASMResponseMessage = data.getString("internalerrormessage");
			sendEmptyMessage(Stage10_ReturnRegisterResponse);
			OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return true;
		}
		
		OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
		return false;
	}	
	
	/**
	 * Encodes the challenge as UTF-8 and hashes it with SHA-256. Either failure returns null, and
	 * Stage06 turns that into response code 1.
	 */
	private byte[] hashFinalChallenge(String finalChallenge){
		OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
		OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+finalChallenge);
		byte[] finalChallengeBytes = null;
		try {
			finalChallengeBytes = finalChallenge.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+e.getMessage());
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return null;
		}
		
		byte[] finalChallengeHash = null;
		try {
			finalChallengeHash = CryptoHelper.sha256(finalChallengeBytes);
		}
		catch(TlvException e) {
			OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+e.getMessage());
			OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			return null;
		}
		OnePassLogger.d(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
		return finalChallengeHash;
	}	
	/**
	 * Must be called before startStage, because Stage01's checkPrivateCertSatus reads the job type
	 * from this context without a null check.
	 */
	public void setAdditionalInfo(AdditionalInfoContext addinfoCtx){
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
	
		m_AdditionalInfoContext = addinfoCtx;
		
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
	}
	
	/**
	 * Drops the activity and context references and passes each key or certificate buffer to
	 * OPByteUtils.initByteArray. It also releases the SDK helper when one is held.
	 */
	public void release(){
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		mActivity = null;
		m_context = null;
		OPByteUtils.initByteArray(mRegisterCommandTLV);
		OPByteUtils.initByteArray(mRegisterResponseTLV);
		OPByteUtils.initByteArray(mPrivPublicKey);
		OPByteUtils.initByteArray(mPrivCertificate);
		OPByteUtils.initByteArray(mTemporaryKeyId);
		OPByteUtils.initByteArray(mTemporaryWrapKey);
		if(this.m_dlgSDKHelper!=null ) {
			this.m_dlgSDKHelper.release();
		}
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
	}
	
	/**
	 * Only logs the status; Stage02, Stage04 and Stage07 call it with 4.
	 */
	public void sendASMStatus(int status)
	{
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+status);
		
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
	}
	
	
	/**
	 * The context is read by createKHAccessToken, createASMRegisterInfo, the dialog helpers and
	 * the register calls, so it must be set before startStage.
	 */
	public void setContext(Context context){
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		this.m_context = context;
		OnePassLogger.d(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
	}
	
	/**
	 * Checks what issuance needs, then asks OPPrivateCertManager for a certificate. A missing
	 * public key throws 6089, missing issue info throws 6090, and an issue type that does not
	 * match throws 6091; Stage12 turns all three into the detail status.
	 */
	private void requestIssue(byte[] publicKey ) throws TlvException	{

		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
		if( publicKey == null ) {
			OnePassLogger.e(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage(""));
			throw new TlvException(6089, ShortValueHolder.xorDecode(""));
		}

		OPPrivateCertManager certManager = new OPPrivateCertManager(m_context);
		AdditionalIssueInfoContext issueInfoCtx = m_AdditionalInfoContext.getIssueInfoContext();
		if( issueInfoCtx == null ){
			OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			throw new TlvException(6090, CryptoException.xorDecodeMessage(""));
		}
		if( !ShortValueHolder.xorDecode("").equals(issueInfoCtx.getIssueType()) ) {
			OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
			throw new TlvException(6091, CryptoException.xorDecodeMessage(""));
		}

		// Clears any previous certificate before the new request, so a failed issue leaves no
		// certificate from an earlier run.
		OPByteUtils.initByteArray(mPrivCertificate);
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+issueInfoCtx.toString());
		// The result arrives asynchronously through this callback, which ends the run by queuing
		// Stage10 on every branch.
		certManager.issue(publicKey, mPrivPOPSign, issueInfoCtx.getRlCode(), issueInfoCtx.getAuthCode(), issueInfoCtx.getRlAddress(), new IOPResultCallback() {
			
			@Override
			public void onResult(int opErrorcode, String errmsg, Bundle data) {
				OnePassLogger.d(CLASS_NAME, AuthSettings.decodeStr(""), Base64Helper.unscrambleString(""));
				
				
				// Code 1200 with a non-empty certificate keeps response code 0 from Stage09. An
				// empty or missing certificate gives code 1 with detail 6092.
				if (opErrorcode == 1200) {
					OnePassLogger.i(CLASS_NAME, AuthSettings.decodeStr(""), Base64Helper.unscrambleString("")+data.toString());
					//cert 정보는 mPrivCertificate에 저장 시킨다.
					mPrivCertificate = data.getByteArray("certificate");					
					
					if( mPrivCertificate != null && mPrivCertificate.length != 0 ){
						sendEmptyMessage(Stage10_ReturnRegisterResponse);
					}else {
						OnePassLogger.e(CLASS_NAME, AuthSettings.decodeStr(""), Base64Helper.unscrambleString(""));
						ASMRegisterHandler.this.mASMResponseCode = 1;
						ASMRegisterHandler.this.mDetailStatusCode = 6092;
						ASMRegisterHandler.this.mASMResponseMessage = AuthSettings.decodeStr(""); 
						
						ASMRegisterHandler.this.sendEmptyMessage(Stage10_ReturnRegisterResponse);
					}
				} else {
					// Any other result code becomes the detail status, with response code 1 and
					// the callback's message.
					ASMRegisterHandler.this.mASMResponseCode = 1;
					ASMRegisterHandler.this.mDetailStatusCode = opErrorcode;
					ASMRegisterHandler.this.mASMResponseMessage = errmsg;
					ASMRegisterHandler.this.sendEmptyMessage(Stage10_ReturnRegisterResponse);
				}
			}//onresult
		});
	}	
	/**
	 * Builds the extra response data for Stage10. The challenge fields are null unless Stage06
	 * used a custom challenge, and the certificate and key are added only when present.
	 */
	private ResponseDataFromASMContext getRespAdditionanData(){
		ResponseDataFromASMContext addRespData = new ResponseDataFromASMContext();
		if(ASMUtility.isLoadedSamsungPass()==true){
			addRespData.setAuthToken(this.AUTH_TOKEN);			
		}
		addRespData.setFinalchallenge(this.mFinalChallenge);
		addRespData.setNewcustomchallenge(this.mNewCustomChallenge);
		if( mPrivCertificate != null ) addRespData.setPrivateCertificate(mPrivCertificate);
		if( mPrivPublicKey != null ) {
			addRespData.setPrivatePublickey(mPrivPublicKey);
			try {
				// If converting the public key to sequence form throws, the field is left unset
				// and the rest of the data is still returned.
				addRespData.setPrivateSequencePubkeyInfo(OPCertManagerUtil.getSequencePubkeyInfo(mPrivPublicKey));
			}catch(Exception ex){};
		}
		
		return addRespData;
	}
	
	/**
	 * Returns true only when the job type matches and ASMUtility.isPrivateCertAuthnr accepts the
	 * AAID; it reads the additional info context without a null check.
	 */
	private boolean canPrivateCertIssue(String selectdAaid){
		


		String jobType = m_AdditionalInfoContext.getJobType();
		OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode("")+jobType);

		
		if(CryptoException.xorDecodeMessage("").equalsIgnoreCase(jobType)==false){
			return false;			
		}
		
		if( ASMUtility.isPrivateCertAuthnr(selectdAaid) ) {
			return true;
		}
		return false;
		
		
	}
	
	// private cert owner인 경우 private cert 상태를 검사하고 발급 가능한 상태 및 aaid가 아닌 경우 에러처리할 것
	private boolean checkPrivateCertSatus(String selectedAaid){
		
		OnePassLogger.i(CLASS_NAME, CryptoException.xorDecodeMessage(""), ShortValueHolder.xorDecode(""));
		// The flag is reset on every call, so a run never inherits permission from a previous one.
		mCanIssuePrivateCert = false;
		String jobType = m_AdditionalInfoContext.getJobType();
		// Other job types pass the check without any certificate issue.
		if(CryptoException.xorDecodeMessage("").equalsIgnoreCase(jobType)==false){
			return true;			
		}
		
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+jobType);
		OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+selectedAaid);
		AdditionalIssueInfoContext issueInfoCtx = m_AdditionalInfoContext.getIssueInfoContext();
		
		// Missing issue info, or an issue type that does not match, also passes without issuing.
		// Only a matching type with a wrong AAID fails.
		if( issueInfoCtx != null ){
			OnePassLogger.i(CLASS_NAME, ShortValueHolder.xorDecode(""), CryptoException.xorDecodeMessage("")+issueInfoCtx.getIssueType());
			if( ShortValueHolder.xorDecode("").equals(issueInfoCtx.getIssueType()) ) {
				if( ASMUtility.isPrivateCertAuthnr(selectedAaid) ) {
					mCanIssuePrivateCert = true;
				}else {
					// A matching issue type with an AAID that cannot hold a private certificate
					// fails with detail 6097 and queues Stage10 before returning false.
					OnePassLogger.e(CLASS_NAME, CryptoException.xorDecodeMessage(""), selectedAaid+ShortValueHolder.xorDecode(""));
					this.mASMResponseCode = 1;
					this.mDetailStatusCode = 6097;
					this.mASMResponseMessage = selectedAaid+CryptoException.xorDecodeMessage(""); 
					sendEmptyMessage(Stage10_ReturnRegisterResponse);
					return false;
				}
			}
		}
		
		return true;
		
		
	}

	}
