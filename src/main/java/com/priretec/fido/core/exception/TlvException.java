/*
 * Checked exception with an int code and its own message field, which getMessage returns. That
 * message is "" for the no-argument constructor and the given text, possibly null, otherwise. code
 * stays 0 unless the two-argument constructor sets it.
 */
package com.priretec.fido.core.exception;

public class TlvException extends Exception {

	private static final long serialVersionUID = 1L;
	private int code;
	private String message;

	public TlvException() {
		super();
		this.code = 0;
		this.message = "";
	}

	public TlvException(String message) {
		super(message);
		this.message = message;
	}

	public TlvException(int code, String message) {
		super(message);
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
