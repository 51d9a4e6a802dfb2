/*
 * Handles the replies that ASMs send back for get-info, get-registrations, register, authenticate
 * and deregister requests. Each handler parses the raw reply into an ASMResponse and passes any
 * nonzero result code to checkResultCode, which may throw a UAFException. Get-info and
 * get-registration replies are stored on the ASM objects held by ASMManager and advance its
 * counters. Register, authenticate and deregister replies build up assertions and auth tokens in
 * static lists and counters until the received count equals ASMRequester's send count; the handler
 * then builds a result Intent and delivers it through UAFClient. This static state persists across
 * calls until clearState resets it.
 */
package com.priretec.fido.client.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priretec.fido.client.asm.protocol.ASMResponse;
import com.priretec.fido.client.asm.protocol.AuthenticateOut;
import com.priretec.fido.client.asm.protocol.GetInfoOut;
import com.priretec.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.fido.client.asm.protocol.RegisterOut;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.priretec.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.fido.uaf.protocol.RegistrationResponse;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.StringDecoder;

import java.util.ArrayList;

public class ASMResponder {

	private static final String CLASS_NAME = "ASMResponder"; 
	
	/**
	 * Counts of replies received per operation, compared with ASMRequester's send counts to find
	 * the final reply; only clearState sets them back to zero.
	 */
	private static int deregRecvCount = 0;
	private static int authRecvCount = 0;
	private static int regRecvCount = 0;

	/**
	 * Assertions are kept in arrival order and copied into the outgoing response in that order
	 * once every reply has come in.
	 */
	private static ArrayList<AuthenticatorRegistrationAssertion> regAssertion = new ArrayList<AuthenticatorRegistrationAssertion>();
	private static ArrayList<AuthenticatorSignAssertion> authAssertion = new ArrayList<AuthenticatorSignAssertion>();
	/**
	 * Auth tokens gathered from each reply Intent by saveAuthToken; clearState replaces this list
	 * with an empty one.
	 */
	private static ArrayList<String> AUTH_TOKENS = new ArrayList<String>();
	
	/**
	 * The request code is an offset from ASMManager.ASMGetInfoReqCode that picks the ASM by
	 * position; for example ASMGetInfoReqCode + 2 selects the third ASM in the list.
	 */
	public static void onGetInfoResponse(Context ctx, int requestCode, String asmResponse, boolean finishApp) throws UAFException {
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+requestCode);
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+asmResponse);
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+finishApp);
			
		ASM asm = ASMManager.getAsmList().elementAt(requestCode-ASMManager.ASMGetInfoReqCode);
		ASMResponse response = new ASMResponse(StringDecoder.decodeString(""));
	
		response.parse(asmResponse);
		short resultCode = response.getErrorCode();
	
		// checkResultCode returns without throwing for some nonzero codes, such as 4 or codes of
		// 30000 and above, and in that case the payload is still read below.
		if (resultCode!=0) {
			
			OnePassLogger.e(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			checkResultCode(resultCode);
		}

		GetInfoOut getInfoOut = (GetInfoOut) response.getResponse();
		AuthenticatorInfo[] authenticatorInfos = getInfoOut.getAuthenticatorInfos();
	
			// When DataManager reports verified and finishApp is set, an empty reply is accepted
			// as long as ASMManager already holds authenticator infos from other ASMs. When it is
			// not verified, an empty or null list from this ASM fails at once.
			if (DataManager.isVerified()) {
				if (finishApp) {
					AuthenticatorInfo[] allInfos = ASMManager.getAllAuthenticatorInfos();
					if (allInfos.length <= 0 && (authenticatorInfos==null || authenticatorInfos.length==0)) {
						
						OnePassLogger.e(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
						
						OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
						
						throw new UAFException(ErrorCode.NO_SUITABLE_AUTHENTICATOR);
					}
				}
			} else {
				if (authenticatorInfos == null || authenticatorInfos.length==0) {
				
					OnePassLogger.e(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
					
					OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
					
					throw new UAFException(ErrorCode.NO_SUITABLE_AUTHENTICATOR);
				}
			}
			
			// Options are AAIDs. The matching infos are packed at the front of an array sized to
			// the option count. For example, with options {A, B, C} and infos with AAIDs B and X,
			// the array becomes [B, null, null] and optionCount is 1.
			String[] options = DataManager.getOptions();
			if (options!=null && options.length>0) {
				int optionCount = 0;
				
				AuthenticatorInfo[] optionAuthenticatorInfos = new AuthenticatorInfo[options.length];
				
				// keep only the authenticators named in the configured list
				for (AuthenticatorInfo info : authenticatorInfos) {
					for (String id : options) {
						if (info.getAaid().equals(id)) {
							optionAuthenticatorInfos[optionCount] = info;
							optionCount++;
							break;
						}
					}
				}
				OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString("")+optionCount);
				
				// If no info matched any option, the unfiltered list is stored instead, so a
				// filter that matches nothing does not drop this ASM's authenticators.
				if (optionCount>0) {
					asm.addAuthenticatorInfos(optionAuthenticatorInfos);
				} else {
					asm.addAuthenticatorInfos(authenticatorInfos);
				}
			} else {
				asm.addAuthenticatorInfos(authenticatorInfos);
			}

		// Counts ASMs whose get-info reply was handled; an exception thrown above skips this
		// increment.
		ASMManager.currentASMCount++;
		OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
	}

	/**
	 * The request code packs the ASM index into bits 16 to 23, and the registration slot into the
	 * low 16 bits as an offset from ASMGetRegistrationReqCode. For example, (2 << 16) |
	 * (ASMGetRegistrationReqCode + 1) gives index 2 and registrationIndex 1.
	 */
	public static void onGetRegistrationResponse(int requestCode, String asmResponse) throws UAFException {

		OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));

		OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString("") + requestCode);
		OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString("") + asmResponse);		
	
		
		int index = (requestCode >>> 16) & 0xFF;
		int registrationIndex = (requestCode & 0x00ffff) - ASMManager.ASMGetRegistrationReqCode;

		ASMResponse response = new ASMResponse(AuthPubKey.decodeString(""));
		response.parse(asmResponse);
		short resultCode = response.getErrorCode();

		if (resultCode!=0) {
			
			OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
			
			OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
			
			checkResultCode(resultCode);
		}

		GetRegistrationOut getRegistrationOut = (GetRegistrationOut) response.getResponse();
		// A reply without app registrations leaves the ASM unchanged, but the counter below still
		// advances, so the reply counts as answered.
		if (getRegistrationOut!=null && getRegistrationOut.getAppRegistrations()!=null) {
			ASM asm = ASMManager.getAsmList().get(index);
			asm.setRegistrations(registrationIndex, getRegistrationOut.getAppRegistrations());
		}

		ASMManager.currentAppRegisterCount++;

		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
	}

	public static void onRegisterResponse(Context ctx, String asmResponse, Intent i, boolean finishApp) throws UAFException {
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+asmResponse);
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+finishApp);
		
		ASMResponse response = new ASMResponse(StringDecoder.decodeString(""));
		response.parse(asmResponse);
		short resultCode = response.getErrorCode();
	
		if (resultCode!=0) {
			
			OnePassLogger.e(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			// The incoming extras are passed along so that checkResultCode can attach message text
			// for codes 254 and 253 and for negative codes.
			checkResultCode(resultCode, i.getExtras());
		}

		RegisterOut registerOut = (RegisterOut) response.getResponse();
		
		AuthenticatorRegistrationAssertion aassertion = new AuthenticatorRegistrationAssertion();
		aassertion.setAssertionScheme(registerOut.getAssertionScheme());
		aassertion.setAssertion(registerOut.getAssertion());

		regAssertion.add(aassertion);
		regRecvCount++;
		
		// The token is saved before the completion check, so the final reply's token is part of
		// the delivered token array.
		saveAuthToken(i);
		
		// Only the reply that brings regRecvCount level with the send count completes the
		// operation. With a send count of 2, the first reply only stores its assertion, and the
		// second builds and delivers the response.
		if (ASMRequester.getRegSendCount() == regRecvCount) {
			
			// This must run before the final challenge is read below, because it can replace
			// UAFProcessor's final challenge with one carried in this reply.
			handleFinalChallenge(i);
			
			RegistrationResponse regResponse = new RegistrationResponse();
			regResponse.setHeader(UAFProcessor.getRegistrationRequest().getHeader());
			regResponse.setFinalChallenge(UAFProcessor.getFinalChallenge());
			for (int index = 0; index < regAssertion.size(); index++) {
				regResponse.addAssertion(regAssertion.get(index));
			}

			UAFMessage uafMessage = new UAFMessage();
			uafMessage.setUafProtocolMessage(regResponse.toJson());

			Intent intent = new Intent();
			intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			intent.putExtra("message", uafMessage.toJson());
			intent.putExtra("errorCode", (short) 0);
			intent.putExtra(AuthPubKey.decodeString(""),
					i.getStringExtra(StringDecoder.decodeString("")));
		
			
			// toArray fills the presized array, so the extra holds one string for each token
			// collected across all replies of the operation.
			String[] auth_tokens_string = new String[AUTH_TOKENS.size()];
			auth_tokens_string = AUTH_TOKENS.toArray(auth_tokens_string);
			intent.putExtra(AuthPubKey.decodeString(""), auth_tokens_string);

			// Send counts, received counts and lists are reset before delivery, so nothing from
			// this operation is left over if deliverResult starts the next one.
			ASMRequester.resetAllSendCounts();
			clearState();
			// ctx is cast to Activity, so callers passing finishApp as true must supply an
			// Activity context.
			if (finishApp) {
				((Activity) ctx).finish();
			}
			
			UAFClient.getInstance().deliverResult(intent.getExtras(), Activity.RESULT_OK);
		}

		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
	}

	/**
	 * Mirrors onRegisterResponse but collects sign assertions, compares against
	 * ASMRequester.getAuthSendCount, and takes the header from the authentication request.
	 */
	public static void onAuthenticateResponse(Context ctx, String asmResponse, Intent i, boolean finishApp) throws UAFException {
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+asmResponse);
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+finishApp);
		
		ASMResponse response = new ASMResponse(StringDecoder.decodeString(""));

		response.parse(asmResponse);
		short resultCode = response.getErrorCode();

		if (resultCode!=0) {
			
			OnePassLogger.e(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			checkResultCode(resultCode, i.getExtras());
		}
		
		AuthenticateOut authenticateOut = (AuthenticateOut)response.getResponse();
		AuthenticatorSignAssertion aassertion = new AuthenticatorSignAssertion();
		aassertion.setAssertionScheme(authenticateOut.getAssertionScheme());
		aassertion.setAssertion(authenticateOut.getAssertion());

		authAssertion.add(aassertion);
		authRecvCount++;

		saveAuthToken(i);
		
		// Completion needs authRecvCount to equal the auth send count exactly; replies arriving
		// after a reset start a new count from zero.
		if (ASMRequester.getAuthSendCount() == authRecvCount) {
			
			handleFinalChallenge(i);
			
			AuthenticationResponse authResponse = new AuthenticationResponse();
			authResponse.setHeader(UAFProcessor.getAuthenticationRequest().getHeader());
			authResponse.setFinalChallenge(UAFProcessor.getFinalChallenge());
			for (int index = 0; index < authAssertion.size(); index++) {
				authResponse.addAssertion(authAssertion.get(index));
			}

			UAFMessage uafMessage = new UAFMessage();
			uafMessage.setUafProtocolMessage(authResponse.toJson());

			Intent intent = new Intent();
			intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			intent.putExtra("message", uafMessage.toJson());
			intent.putExtra("errorCode", (short) 0);
			intent.putExtra(AuthPubKey.decodeString(""),
					i.getStringExtra(StringDecoder.decodeString("")));
		
			
			String[] auth_tokens_string = new String[AUTH_TOKENS.size()];
			auth_tokens_string = AUTH_TOKENS.toArray(auth_tokens_string);
			intent.putExtra(AuthPubKey.decodeString(""), auth_tokens_string);

			ASMRequester.resetAllSendCounts();
			clearState();
			if (finishApp) {
				((Activity) ctx).finish();
			}
			
			UAFClient.getInstance().deliverResult(intent.getExtras(), Activity.RESULT_OK);
		}
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
	}

	/**
	 * Deregistration collects no assertions; it only counts replies and gathers tokens, and it
	 * builds an Intent with no message extra.
	 */
	public static void onDeregisterResponse(Context ctx, String asmResponse, Intent i, boolean finishApp) throws UAFException {
		OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
		OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString("")+asmResponse);
		OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString("")+finishApp);
		
		ASMResponse response = new ASMResponse(null);
		response.parse(asmResponse);
		short resultCode = response.getErrorCode();
		// Code 1 is accepted here as well as 0; passed to checkResultCode, it would become
		// UAFException(255).
		if (resultCode != 0 && resultCode != 1) {
			
			OnePassLogger.e(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			checkResultCode(resultCode);
		}
		
		deregRecvCount++;

		saveAuthToken(i);
		
		// This completion path neither resets ASMRequester's counts nor calls clearState, so
		// deregRecvCount keeps its value until clearState runs.
		if (ASMRequester.getDeRegSendCount() == deregRecvCount) {
			
			OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			handleFinalChallenge(i);
			
			Intent intent = new Intent();
			intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			intent.putExtra("errorCode", (short) 0);
			intent.putExtra(AuthPubKey.decodeString(""),
					i.getStringExtra(StringDecoder.decodeString("")));
		
			
			String[] auth_tokens_string = new String[AUTH_TOKENS.size()];
			auth_tokens_string = AUTH_TOKENS.toArray(auth_tokens_string);
			intent.putExtra(AuthPubKey.decodeString(""), auth_tokens_string);

			if (finishApp) {
				((Activity) ctx).finish();
			}
			
			UAFClient.getInstance().deliverResult(intent.getExtras(), Activity.RESULT_OK);
			
		} else {
			OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+ASMRequester.getDeRegSendCount());
			OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+deregRecvCount);
		}
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
	}
	
	/**
	 * Maps ASM result codes to UAFExceptions. Codes 10000 to 29999 pass through unchanged,
	 * negative codes are negated (for example -5 becomes error 5 with the bundle's resultMsg), and
	 * codes of 30000 and above, zero and unlisted codes from 4 to 9999 return normally.
	 */
	private static void checkResultCode(int resultCode, Bundle bundle) throws UAFException {
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+resultCode);
		OnePassLogger.i(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString("")+bundle);
		
		// Fixed mappings: 1 becomes 255, 2 becomes 1, and 3 stays 3.
		if (resultCode == 1) {
			throw new UAFException(255);
		} else if (resultCode == 2) {
			throw new UAFException(1);
		} else if (resultCode == 3) {
			throw new UAFException(3);
		} else if (resultCode == 254) {
			UAFException uafException = new UAFException(241, 
					StringDecoder.decodeString(""));
			// Without a bundle, the 254 exception carries no error data.
			if (bundle!=null) {
				String responseMsg = bundle.getString(AuthPubKey.decodeString(""));
				uafException.setErrorData(responseMsg);
			}
			throw uafException;
		} else if (resultCode == 253) {
			// For 253, the message falls back to a decoded default when there is no bundle or the
			// bundle has no resultMsg.
			String wellavikMsg = StringDecoder.decodeString("");
			if (bundle!=null) {
				String responseMsg = bundle.getString("resultMsg", AuthPubKey.decodeString(""));
				wellavikMsg = responseMsg;
			}			
			throw new UAFException(240, wellavikMsg);			
		} else if (resultCode == 239) {
			throw new UAFException(239, StringDecoder.decodeString(""));
		} else if (resultCode == 252) {
			throw new UAFException(242, AuthPubKey.decodeString(""));
		} else if (resultCode == 251) {
			throw new UAFException(243, StringDecoder.decodeString(""));
		} else if (resultCode >= 30000) {
			// codes of 30000 and above are not turned into an exception here
		} else {
			if (resultCode >= 10000) {
				throw new UAFException(resultCode);
			}
			// A negative code is turned positive with 0 - resultCode; the message comes from
			// resultMsg only when a bundle is supplied.
			if (resultCode < 0) {
				if (bundle != null) {
					String msg = bundle.getString("resultMsg", AuthPubKey.decodeString(""));
					throw new UAFException(0 - resultCode, msg);
				}
				throw new UAFException(0 - resultCode);
			}
		}
	}

	/**
	 * With no bundle, codes 254 and 253 and negative codes never get message text from the reply
	 * Intent.
	 */
	public static void checkResultCode(int resultCode) throws UAFException {
		checkResultCode(resultCode, (Bundle) null);
	}

	/**
	 * Clears collected assertions, received counters and tokens. Send counts live in ASMRequester
	 * and are reset there separately.
	 */
	public static void clearState() {
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
		
		regAssertion.clear();
		authAssertion.clear();

		deregRecvCount = 0;
		authRecvCount = 0;
		regRecvCount = 0;

		// The token list is replaced rather than cleared in place; the arrays already put into
		// delivered Intents were copied by toArray and are unaffected.
		AUTH_TOKENS = new ArrayList<String>();
		
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
	}

	/**
	 * Reads a JSON extra from the reply Intent, parses it into ResponseDataFromASMContext, and if
	 * it carries a nonempty final challenge, replaces UAFProcessor's. If it is absent or empty,
	 * the existing final challenge is kept.
	 */
	private static void handleFinalChallenge(Intent i) {
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
		
		// The extra bundle in DataManager is cleared before any early return, so it is reset even
		// when the Intent is null.
		DataManager.setExtraBundle(null);
		
		if (i == null) {
			OnePassLogger.w(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
			OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
			return;
		}
		
		// Assumes the Intent has extras; Intent.getExtras returns null when it has none.
		String data = i.getExtras().getString(StringDecoder.decodeString(""));
		if (data == null) {
			OnePassLogger.w(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			
			OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			return;
		}
		ResponseDataFromASMContext context = ResponseDataFromASMContext.fromJSON(data);
		String finalChallenge = context.getFinalchallenge();
		if (finalChallenge != null && !finalChallenge.isEmpty()) {
			OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			UAFProcessor.setFinalChallenge(finalChallenge);
		}
		OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
	}
	
	/**
	 * Parses a JSON extra from the reply Intent and appends its auth token, if non-null, to
	 * AUTH_TOKENS. This adds at most one token per reply, in arrival order.
	 */
	private static void saveAuthToken(Intent i) {
		OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
		if (i == null) {
			OnePassLogger.w(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			return;
		}
		DataManager.setExtraBundle(null);
		if (i == null) {
			OnePassLogger.w(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), StringDecoder.decodeString(""));
			return;
		}
		
		String message = i.getExtras().getString(AuthPubKey.decodeString(""));
		if (message == null) {
			OnePassLogger.w(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
			OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
			return;
		}
		
		// Recreates the list if it is null, so the add below has a target.
		if (AUTH_TOKENS == null) {
			AUTH_TOKENS = new ArrayList<String>();
		}
		
		ResponseDataFromASMContext asmCtx = ResponseDataFromASMContext.fromJSON(message);
		if (asmCtx.getAuthToken() != null) {
			AUTH_TOKENS.add(asmCtx.getAuthToken());
		}
		
		OnePassLogger.d(CLASS_NAME, StringDecoder.decodeString(""), AuthPubKey.decodeString(""));
	}
	
}
