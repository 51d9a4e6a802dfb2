/*
 * An exception that carries an int error code plus an optional class name, and builds its message
 * from ErrorCode.describe.
 */
package com.priretec.fido.uaf.exception;

import com.dalleria.wellavik.onepass.sdk.OPClientListActivity;

public class InvalidException extends Exception {

	private static final long serialVersionUID = 6558448819068444747L;
	private int errorCode;
	private String className;

	public InvalidException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public InvalidException(int errorCode, String className) {
		super();
		this.errorCode = errorCode;
		this.className = className;
	}

	@Override
	public String getMessage() {
		String msg = ErrorCode.describe(errorCode);
		// With the one-argument constructor className stays null, and string concatenation then
		// puts the text null at the front.
		return className + OPClientListActivity.decode("") + msg;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
