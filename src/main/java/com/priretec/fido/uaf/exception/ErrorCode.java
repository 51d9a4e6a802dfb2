/*
 * Collects the numeric codes the UAF layer reports and turns negative ones into message text.
 * Short constants from 0 upward name client and transport outcomes, with a few larger values for
 * ASM status results, while the int constants count down from -1 in steps of one. describe
 * switches on those negative int codes, and UAFException and InvalidException call it to build
 * their messages.
 */
package com.priretec.fido.uaf.exception;

import com.priretec.fido.uaf.application.Token;
import com.dalleria.wellavik.onepass.sdk.common.QrParser;

public class ErrorCode {
	public static final short NO_ERROR	= 0;
	/**
	 * Indicates user actions is needed. To progress to the next step in the protocol.
	 */
	public static final short WAIT_USER_ACTION	= 1;
	public static final short INSECURE_TRANSPORT	= 2;
	/**
	 * Indicates that the user cancelled the operation.
	 */
	public static final short USER_CANCELLED	= 3;
	/**
	 * Indicates that the UAF protocol version is not supported.
	 */
	public static final short UNSUPPORTED_VERSION	= 4;
	/**
	 * Indicates that the client could not find a suitable authenticator.
	 */
	public static final short NO_SUITABLE_AUTHENTICATOR	= 5;
	/**
	 * Indicates that there is an underlying protocol error.
	 */
	public static final short PROTOCOL_ERROR	= 6;
	public static final short UNTRUSTED_FACET_ID	= 7;
	public static final short NO_ADDITIONAL_AUTHENTICATOR	= 8;
	/**
	 * Indicates that the connection to the server failed.
	 */
	public static final short FAIL_CONNECTION	= 9;
	public static final short ERROR_CONTENT_TYPE	= 10;
	public static final short FAIL_REDIRECT	= 11;
	public static final short NULL_INPUTSTREAM	= 12;
	public static final short NULL_RECVDATA	= 13;
	public static final short UNSUPPORTED_ENCODING	= 14;
	public static final short IOEXCEPTION	= 15;
	public static final short NULL_ASMMSG	= 16;
	public static final short NULL_FCP	= 17;
	public static final short NULL_SETTINGMSG	= 18;
	public static final short NULL_USERNAME_FC	= 19;
	public static final short INVALID_UAFTYPE	= 20;
	public static final short INVALID_REQUESTCODE	= 21;

	/**
	 * All of these fit in a short, so the casts keep them at 239 to 243 and 255, well apart from
	 * the 0 to 21 block above.
	 */
	public static final short UAF_ASM_STATUS_CUSTOM_TRYOVERED = (short)241;
	public static final short UAF_ASM_STATUS_CUSTOM_WRAPKEY = (short)240;
	public static final short UAF_ASM_STATUS_ERROR_PRIKEY = (short)239;
	public static final short UAF_ASM_STATUS_ERROR_LICENSE = (short)242;
	public static final short UAF_ASM_STATUS_ERROR_DATABASE = (short)243;
	public static final short UNKNOWN	= (short) 255;

	/**
	 * Each int code below is the previous one minus INTERVAL_VALUE, starting at START_VALUE, so
	 * INVALID_OPERATION is -1, NO_SUCH_VERSION -2 and so on down to INVALID_FACETID at -14; a new
	 * code appended at the end would take -15.
	 */
	private static final int START_VALUE = -1;
	private static final int INTERVAL_VALUE = 1;
	public static final int INVALID_OPERATION = START_VALUE ;
	public static final int NO_SUCH_VERSION = INVALID_OPERATION - INTERVAL_VALUE;
	public static final int ERROR_MANDANTORY = NO_SUCH_VERSION - INTERVAL_VALUE;
	public static final int NO_SUCH_ALGORITHM = ERROR_MANDANTORY - INTERVAL_VALUE;
	public static final int NO_MANDATORY_FIELD = NO_SUCH_ALGORITHM - INTERVAL_VALUE;

	public static final int NOT_IMPLEMENTED = NO_MANDATORY_FIELD - INTERVAL_VALUE;
	public static final int VERIFICATION_FAILED = NOT_IMPLEMENTED - INTERVAL_VALUE;
	public static final int EMPTY_VALUE = VERIFICATION_FAILED - INTERVAL_VALUE;
	public static final int NULL_VALUE = EMPTY_VALUE - INTERVAL_VALUE;
	public static final int MISSING_VALUE = NULL_VALUE - INTERVAL_VALUE;
	public static final int BUFFER_SIZE_OUT = MISSING_VALUE - INTERVAL_VALUE;
	public static final int INVALID_VALUE = BUFFER_SIZE_OUT - INTERVAL_VALUE;
	public static final int INVALID_JSON = INVALID_VALUE - INTERVAL_VALUE;
	public static final int INVALID_FACETID = INVALID_JSON - INTERVAL_VALUE;


	/**
	 * Maps a negative code to its message by returning the result of a decode helper, alternating
	 * between Token and QrParser from case to case. Every label is a compile-time constant, so two
	 * codes with the same value would stop the switch from compiling. Codes with no case, such as
	 * 0 or any positive status value, reach the default branch.
	 */
	public static String describe(int exceptionCode) {

		switch(exceptionCode){
			case INVALID_OPERATION:
				return Token.decode("");
			case NO_SUCH_VERSION:
				return QrParser.decode("");
			case ERROR_MANDANTORY:
				return Token.decode("");
			case NO_SUCH_ALGORITHM:
				return QrParser.decode("");
			case NO_MANDATORY_FIELD:
				return Token.decode("");
			case NOT_IMPLEMENTED:
				return QrParser.decode("");
			case VERIFICATION_FAILED:
				return Token.decode("");
			case EMPTY_VALUE:
				return QrParser.decode("");
			case NULL_VALUE:
				return Token.decode("");
			case MISSING_VALUE:
				return QrParser.decode("");
			case BUFFER_SIZE_OUT:
				return Token.decode("");
			case INVALID_VALUE:
				return QrParser.decode("");
			case INVALID_JSON:
				return Token.decode("");
			case INVALID_FACETID:
				return QrParser.decode("");
			default:
				return Token.decode("");
		}
	}
}
