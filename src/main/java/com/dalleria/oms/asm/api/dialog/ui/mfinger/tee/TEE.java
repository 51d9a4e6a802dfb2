/*
 * Fingerprint-bound key store contract keyed by alias bytes. Sign takes no alias, and removeKey
 * alone declares no TlvException.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import com.priretec.fido.core.exception.TlvException;

import java.security.PublicKey;

/** Key store whose keys are bound to the user's fingerprint (one key per alias). */
public interface TEE {
    void createKey(byte[] alias) throws TlvException;

    void readyToSign(byte[] alias) throws TlvException;

    byte[] Sign(byte[] data) throws TlvException;

    PublicKey getPublicKey(byte[] alias) throws TlvException;

    void removeKey(byte[] alias);
}
