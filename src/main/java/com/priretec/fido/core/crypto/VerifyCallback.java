/*
 * Callback contract for a verification step that receives string values and byte arrays and
 * returns whether they pass, raising TlvException on failure.
 */
package com.priretec.fido.core.crypto;

import com.priretec.fido.core.exception.TlvException;

public interface VerifyCallback {
    boolean onVerify(String[] values, byte[][] data) throws TlvException;
}
