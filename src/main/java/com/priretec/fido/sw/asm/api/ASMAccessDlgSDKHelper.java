// Stand-in for the dialog helper of an external authenticator SDK (not part of this tree, not obtainable).
// No such SDK is present here: getInstance reports that by returning null, which the ASM handlers
// treat as an unavailable authenticator (status 1).
package com.priretec.fido.sw.asm.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;

public class ASMAccessDlgSDKHelper {

    /**
     * The private constructor is never called here, so code in this file never creates an
     * instance.
     */
    private ASMAccessDlgSDKHelper() {
    }

    /**
     * Every argument is ignored and the result is null for any input. Callers must check for null
     * before calling openSetupDlg, openRegDlg, resetEnrollment or release.
     */
    public static ASMAccessDlgSDKHelper getInstance(Context context, AuthenticatorDbHelper asmDbHelper,
            AuthDbHelper authDbHelper, Handler handler, String aaid, ASMProcessorActivity activity) {
        return null;
    }

    public void openSetupDlg(Bundle data, Bundle sessionData) {
    }

    public void openRegDlg(Bundle data, int nextStage, Bundle sessionData) {
    }

    public void resetEnrollment(Bundle data, Bundle sessionData) {
    }

    public void release() {
    }
}
