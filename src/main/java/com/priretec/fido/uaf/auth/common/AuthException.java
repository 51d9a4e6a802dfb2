/*
 * Checked exception that carries an integer code and keeps its own message field, which getMessage
 * and toString return in place of the message Throwable holds.
 */
package com.priretec.fido.uaf.auth.common;

import com.dalleria.wellavik.onepass.sdk.structs.StringDecoder;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorGroup;

public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Set to 0 by the no-argument and String constructors, and set to the caller's value by the
	 * int constructor.
	 */
	private int code;
	private String message;

	
	public AuthException() {
		super();
		this.code = 0;
		this.message = "";
	}
	
	/**
	 * Leaves message unset, so getMessage returns null until setMessage is called.
	 */
	public AuthException(int code) {
		super();
		this.code = code;
	}
	
	public AuthException(String message) {
		super();
		this.code = 0;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Joins the code and message, placing strings from the two decode helpers around and
		// between them.
		StringBuilder sb = new StringBuilder();
		sb.append(StringDecoder.decode("")).append(code)
				.append(AuthenticatorGroup.decodeString("")).append(message)
				.append(StringDecoder.decode(""));
		return sb.toString();
	}	
}
