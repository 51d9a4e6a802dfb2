/*
 * Starts a registration flow by reacting to staged messages. Stage 01 builds the register request,
 * looks up the chosen authenticator and then queues stage 02. Any failure in stage 01 sets
 * response code 1 and queues the register-response stage instead. In this override, stages 02
 * through 05 only record themselves in mCurrentStage. A message whose what is 0 is handled as
 * whatever stage is current. State lives in inherited fields (mCurrentStage, mASMRequest,
 * mSelectedAuthenticator, mASMResponseCode), which stage 01 fills before it queues the next
 * message.
 */
package com.dalleria.oms.asm.api.proc_tz;

import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;

/**
 * Overrides only the message handling of ASMRegProc; the constructor hands all its arguments to
 * the parent unchanged.
 */
public class ASMRegProcTZ extends ASMRegProc {
    public ASMRegProcTZ(ASMProcessorActivity activity, String regRequest, AuthenticatorDbHelper gDbHelper, AuthDbHelper authDbHelper) {
        super(activity, regRequest, gDbHelper, authDbHelper);
    }

    @Override
    public void handleMessage(Message msg) {
        // 0 repeats the current stage
        if (msg.what == 0) {
            // Rewriting msg.what lets the switch below handle the message exactly as if it had
            // been sent for the current stage.
            msg.what = mCurrentStage;
        }

        switch (msg.what) {
            case Stage02_Enrollment:
                mCurrentStage = Stage02_Enrollment;
                return;
            case Stage03_EnrollmentUVTokenWrapKey:
                mCurrentStage = Stage03_EnrollmentUVTokenWrapKey;
                return;
            case Stage04_Verification:
                mCurrentStage = Stage04_Verification;
                return;
            case Stage05_VerificationUVTokenWrapKey:
                mCurrentStage = Stage05_VerificationUVTokenWrapKey;
                return;
            case Stage01_Start:
                mCurrentStage = Stage01_Start;
                mASMRequest = createRegisterRequest();
                // The response code is stored before stage 10 is queued, so it is already set by
                // the time that message is handled.
                if (mASMRequest == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(Stage10_ReturnRegisterResponse);
                    return;
                }

                short iAuthenticatorIndex = mASMRequest.getAuthenticatorIndex();
                // The index carried in the request selects the stored authenticator record; an
                // index with no record takes the same failure path as a request that could not be
                // built.
                mSelectedAuthenticator = mASMDbHelper.getRecord(iAuthenticatorIndex);
                if (mSelectedAuthenticator == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(Stage10_ReturnRegisterResponse);
                    return;
                }

                sendEmptyMessage(Stage02_Enrollment);
                return;
            default:
                return;
        }
    }
}
