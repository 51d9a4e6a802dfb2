/*
 * Keys here are software EC keys kept in a static map for the life of the process, and Sign needs
 * no fingerprint. An Android Keystore key bound to user authentication keeps its keys across
 * restarts and will not sign until the user authenticates.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import com.priretec.fido.core.exception.TlvException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the fingerprint-bound Android Keystore (TEE) key chain, which Robolectric does not give:
 * software EC P-256 keys kept in memory per alias; readyToSign selects the key that Sign uses (SHA256withECDSA).
 */
public class FingerKeyChain implements TEE {
    private static final FingerKeyChain INSTANCE = new FingerKeyChain();
    private static final Map<String, KeyPair> KEYS = new HashMap<>();
    private byte[] lastKey;
    private KeyPair selected;

    public static FingerKeyChain getInstance() {
        return INSTANCE;
    }

    public byte[] getLastKey() {
        return lastKey;
    }

    private static String name(byte[] alias) {
        return Arrays.toString(alias);
    }

    @Override
    public void createKey(byte[] alias) throws TlvException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            synchronized (KEYS) {
                KEYS.put(name(alias), g.generateKeyPair());
            }
            lastKey = alias;
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    @Override
    public void readyToSign(byte[] alias) throws TlvException {
        synchronized (KEYS) {
            selected = KEYS.get(name(alias));
        }
        if (selected == null) {
            throw new TlvException("no key");
        }
    }

    @Override
    public byte[] Sign(byte[] data) throws TlvException {
        if (selected == null) {
            throw new TlvException("no key selected");
        }
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initSign(selected.getPrivate());
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            throw new TlvException(e.getMessage());
        }
    }

    @Override
    public PublicKey getPublicKey(byte[] alias) {
        synchronized (KEYS) {
            KeyPair kp = KEYS.get(name(alias));
            return kp == null ? null : kp.getPublic();
        }
    }

    @Override
    public void removeKey(byte[] alias) {
        synchronized (KEYS) {
            KEYS.remove(name(alias));
        }
    }
}
