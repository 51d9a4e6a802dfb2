/*
 * Abstract base for the dialogs that gather user input during setup, registration and
 * authentication. The constructor keeps the activity, both database helpers and a Handler, and
 * starts the wrong-passcode count at zero. Subclasses supply the dialogs and the enrollment
 * checks. Errors are passed back through the activity. The Context is set separately through
 * setContext.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;

public abstract class ASMAccessDlgHelper {

    ASMProcessorActivity m_activity;
    AuthenticatorDbHelper m_asmDbHelper;
    AuthDbHelper m_authDbHelper;
    Handler m_handler;
    /**
     * Public and null until setContext runs, because the constructor does not take a Context.
     */
    public Context m_context;
    int m_wrongPasscodeCnt;

    public ASMAccessDlgHelper(ASMProcessorActivity activity,
                              AuthenticatorDbHelper asmDbhelper,
                              AuthDbHelper authDbHelper,
                              Handler handler){
        m_activity = activity;
        m_asmDbHelper = asmDbhelper;
        m_authDbHelper = authDbHelper;
        m_handler = handler;
        m_wrongPasscodeCnt = 0;
    }

    public abstract void openSetupDialog(byte[] reg_tlv_Arr, Bundle options, Bundle sessionData) ;
    public abstract void openRegisterInputDialog(byte[] reg_tlv_Arr, Bundle options, Bundle sessionData);
    public abstract void openAuthenticateInputDialog(byte[] auth_tlv_Arr, Bundle options, Bundle sessionData);
    public abstract boolean resetEnrollment(String appID, boolean iskey, Bundle sessionData);
    public abstract boolean isEnrollment(Bundle sessionData);
    public abstract boolean isEvaluate(Bundle sessionData);


    public void returnErrorResponse() {
        m_activity.returnErrorResponseFromHelper();
    }


    /**
     * Uses compareTo == 0 as an exact, case-sensitive match, and returns on the first hit. A null
     * aaid throws NullPointerException once the list has any entry.
     */
    public static boolean isPreDlgHelper(String aaid) {
        for(String m_saaid : ASMConst.aaidsInAuthnr) {
            if(aaid.compareTo(m_saaid) == 0) {
                return true;
            }
        }
        return false;
    }


    public void setContext(Context context) {
        m_context = context;
    }

}
