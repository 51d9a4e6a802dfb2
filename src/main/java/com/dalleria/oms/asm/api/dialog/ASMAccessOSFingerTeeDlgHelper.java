/*
 * Adds no behaviour to ASMAccessOSFingerDlgHelper. Every check and dialog runs the parent's code,
 * so this type differs only in name and can be picked separately by code that chooses a helper by
 * type.
 */
package com.dalleria.oms.asm.api.dialog;

import android.os.Handler;

import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

/** OS fingerprint verification for the authenticator whose keys live in the TEE (FingerKeyChain). */
public class ASMAccessOSFingerTeeDlgHelper extends ASMAccessOSFingerDlgHelper {

    public ASMAccessOSFingerTeeDlgHelper(ASMProcessorActivity activity, AuthenticatorDbHelper asmDbhelper, AuthDbHelper authDbHelper, Handler handler) {
        super(activity, asmDbhelper, authDbHelper, handler);
    }
}
