/*
 * An exception holding a UAF status or error code with an optional reason and extra data, whose
 * message text depends on the sign of the code.
 */
package com.priretec.fido.uaf.exception;

import com.priretec.fido.uaf.application.StatusCode;
import com.dalleria.wellavik.onepass.sdk.structs.LogTexts;

public class UAFException extends Exception {

	private static final long serialVersionUID = 1L;
	private int exceptionCode;
	private String errorReason;
	private String errorData;

	public UAFException(int exceptionCode) {
		super();
		this.exceptionCode = exceptionCode;
	}

	public UAFException(int exceptionCode, String errorReason) {
		super();
		this.exceptionCode = exceptionCode;
		this.errorReason = errorReason;
	}

	@Override
	public String getMessage() {
		String msg = null;
		// Positive codes are looked up through StatusCode, while zero and negative codes go to
		// ErrorCode.describe; so NO_ERROR (0) lands in describe's default branch, and 240 goes to
		// StatusCode.
		if (exceptionCode > 0){
			msg = StatusCode.getStatusMessage(exceptionCode);
		}
		else{
			msg = ErrorCode.describe(exceptionCode);
		}


		if (errorReason != null){
			return msg + LogTexts.decode("") + errorReason;	
		}
		
		else{
			return msg;			
		}

	}
	
	public int getExceptionCode() {
		return exceptionCode;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	public void setErrorData(String errorData) {
		this.errorData = errorData;
	}
	
	public String getErrorData(){
		return errorData;
	}
}
