/*
 * Classifies an authenticator command response by reading its status code with TLVHelper and
 * comparing it to one status constant from Tags per method. The predicates share no state and can
 * be called in any order on the same array. Each catches every exception from parsing, so a null,
 * truncated or malformed array gives false from all of them rather than an error.
 */
package com.priretec.fido.uaf.auth.common;

import com.priretec.fido.uaf.util.TLVHelper;

public class AuthStatus {
	
	public static boolean isAccessDenied(byte[] arrStatus) {
		// Starts false, so a parse exception falls through to a false result.
		boolean blnResult = false;
		try {
			// For example, a status code of 0x02 makes this method true and every other predicate
			// false.
			if(TLVHelper.getStatusCode(arrStatus) == Tags.UAF_Cmd_Status_Access_Denied) {
				blnResult = true;
			}
		} catch (Exception e) {
		}
		return blnResult;
	}

	public static boolean isAttestationNotSupported(byte[] arrStatus) {
		boolean blnResult = false;
		try {
			if(TLVHelper.getStatusCode(arrStatus) == Tags.UAF_Cmd_Status_Attestation_Not_Supported) {
				blnResult = true;
			}
		} catch (Exception e) {
		}
		return blnResult;
	}
	
	public static boolean isCannotRenderTransactionContent(byte[] arrStatus) {
		boolean blnResult = false;
		try {
			if(TLVHelper.getStatusCode(arrStatus) == Tags.UAF_Cmd_Status_Cannot_Render_Transaction_Content) {
				blnResult = true;
			}
		} catch (Exception e) {
		}
		return blnResult;
	}

	public static boolean isCmdNotSupported(byte[] arrStatus) {
		boolean blnResult = false;
		try {
			if(TLVHelper.getStatusCode(arrStatus) == Tags.UAF_Cmd_Status_Cmd_Not_Supported) {
				blnResult = true;
			}
		} catch (Exception e) {
		}
		return blnResult;
	}

	/**
	 * Matches only an explicit status of 0x01; an array that cannot be parsed also returns false
	 * here, not true.
	 */
	public static boolean isErrUnknown(byte[] arrStatus) {
		boolean blnResult = false;
		try {
			if(TLVHelper.getStatusCode(arrStatus) == Tags.UAF_Cmd_Status_Err_Unknown) {
				blnResult = true;
			}
		} catch (Exception e) {
		}
		return blnResult;
	}

	/**
	 * True only for status 0x00, but false does not show which failure occurred, because
	 * unparseable input is also false. Use the other predicates to tell the cases apart.
	 */
	public static boolean isOk(byte[] arrStatus) {
		boolean blnResult = false;
		try {
			if(TLVHelper.getStatusCode(arrStatus) == Tags.UAF_Cmd_Status_Ok) {
				blnResult = true;
			}
		} catch (Exception e) {
		}
		return blnResult;
	}

	public static boolean isUserCancelled(byte[] arrStatus) {
		boolean blnResult = false;
		try {
			if(TLVHelper.getStatusCode(arrStatus) == Tags.UAF_Cmd_Status_User_Cancelled) {
				blnResult = true;
			}
		} catch (Exception e) {
		}
		return blnResult;
	}

	public static boolean isUserNotEnrolled(byte[] arrStatus) {
		boolean blnResult = false;
		try {
			if(TLVHelper.getStatusCode(arrStatus) == Tags.UAF_Cmd_Status_User_Not_Enrolled) {
				blnResult = true;
			}
		} catch (Exception e) {
		}
		return blnResult;
	}
}
