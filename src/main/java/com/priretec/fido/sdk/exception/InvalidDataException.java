/*
 * A TlvException subtype, so catch blocks for TlvException also catch it. Its code is always 0,
 * and its message is empty or the given text.
 */
package com.priretec.fido.sdk.exception;

import com.priretec.fido.core.exception.TlvException;

public class InvalidDataException extends TlvException {

	private static final long serialVersionUID = 1L;

	public InvalidDataException() {
		super();
	}

	public InvalidDataException(String message) {
		super(message);
	}
}
