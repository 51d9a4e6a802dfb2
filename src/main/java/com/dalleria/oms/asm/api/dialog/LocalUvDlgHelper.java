/*
 * Shared messaging for the user-verification helpers. send posts a stage number and bundle to
 * m_handler, and fail posts a bundle with one error flag set. verified turns a finished
 * verification into a UV token answer. Subclasses decide how the user is verified and then call
 * verified or fail. The receiving handler checks the flags in its own order.
 */
package com.dalleria.oms.asm.api.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.storage.ShortValueHolder;
import com.dalleria.oms.auth.command2.AuthVerifier;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

/**
 * Common part of the ASM's own user-verification helpers: after the user is verified a fresh UV token is
 * stored by AuthVerifier.createChallenge and sent to the handler stage together with the wrap key, as
 * ASMAccessSPassDlgHelper does (register: success stage 5, failure stage 3; authenticate: stage 4).
 */
abstract class LocalUvDlgHelper extends ASMAccessDlgHelper {
    static final int REG_OK = 5, REG_FAIL = 3, AUTH = 4, SETUP_OK = 1;

    LocalUvDlgHelper(ASMProcessorActivity activity, AuthenticatorDbHelper asmDbhelper, AuthDbHelper authDbHelper, Handler handler) {
        super(activity, asmDbhelper, authDbHelper, handler);
    }

    void send(int what, Bundle data) {
        Message msg = m_handler.obtainMessage();
        msg.what = what;
        msg.setData(data);
        m_handler.sendMessage(msg);
    }

    /**
     * Only the named flag is set; the receiver's getBoolean returns false for every absent flag.
     */
    void fail(int what, String flag) {
        Bundle data = new Bundle();
        data.putBoolean(flag, true);
        send(what, data);
    }

    /** The user is verified (pin = null when no PIN is involved): issue the UV token. */
    void verified(byte[] aaid, byte[] pin, Bundle sessionData, int okWhat, int failWhat) {
        byte[] uvToken = new AuthVerifier().createChallenge(m_context, pin, aaid);
        if (uvToken == null) {
            // Counts failed token issues; the count resets to 0 on the next success.
            m_wrongPasscodeCnt++;
            fail(failWhat, pin == null ? "internalerror" : "verifyfail");
            return;
        }
        m_wrongPasscodeCnt = 0;
        Bundle data = new Bundle();
        data.putBoolean("usercancel", false);
        data.putBoolean("internalerror", false);
        data.putByteArray("uvtoken", uvToken);
        // Carries the session's wrap_key under the key that ShortValueHolder.xorDecode returns,
        // the same call the authenticate handler uses to read it back. The value is null when
        // sessionData is null or holds no wrap key.
        data.putByteArray(ShortValueHolder.xorDecode(""), sessionData == null ? null : sessionData.getByteArray("wrap_key"));
        send(okWhat, data);
    }
}
