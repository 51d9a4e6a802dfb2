package com.dalleria.oms.asm.api.proc_tz;

import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;

public class ASMRegProcTZ extends ASMRegProc {
    public ASMRegProcTZ(ASMProcessorActivity activity, String regRequest, AuthenticatorDbHelper gDbHelper, AuthDbHelper authDbHelper) {
        super(activity, regRequest, gDbHelper, authDbHelper);
    }

    @Override
    public void handleMessage(Message msg) {
        // 0 repeats the current stage
        if (msg.what == 0) {
            msg.what = mCurrentStage;
        }

        switch (msg.what) {
            case 2:
                mCurrentStage = 2;
                return;
            case 3:
                mCurrentStage = 3;
                return;
            case 4:
                mCurrentStage = 4;
                return;
            case 5:
                mCurrentStage = 5;
                return;
            case 1:
                mCurrentStage = 1;
                mASMRequest = createRegisterRequest();
                if (mASMRequest == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    return;
                }

                short iAuthenticatorIndex = mASMRequest.getAuthenticatorIndex();
                mSelectedAuthenticator = mASMDbHelper.getRecord(iAuthenticatorIndex);
                if (mSelectedAuthenticator == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    return;
                }

                sendEmptyMessage(2);
                return;
            default:
                return;
        }
    }
}
