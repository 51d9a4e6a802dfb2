/*
 * Holds the state of one ASM registration run on an Android Handler. The constructor stores the
 * calling activity, the raw request string and two database helpers. createRegisterRequest then
 * turns the stored string into a RegisterRequest, returning null when parsing throws. The Stage
 * constants number the registration steps from 0 to 12.
 */
package com.dalleria.oms.asm.api;

import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.command.RegisterRequest;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.PairRecord;

public class ASMRegProc extends Handler {
    private static final String CLASS_NAME = "ASMRegProc";

    /**
     * Stage values are consecutive ints from 0 to 12, so their order matches the order of the
     * named steps.
     */
    public static final int Stage00_Ready = 0;
    public static final int Stage01_Start = 1;
    public static final int Stage02_Enrollment = 2;
    public static final int Stage03_EnrollmentUVTokenWrapKey = 3;
    public static final int Stage04_Verification = 4;
    public static final int Stage05_VerificationUVTokenWrapKey = 5;
    public static final int Stage06_GenerateRegisterCmd = 6;
    public static final int Stage07_CallAuthRegister = 7;
    public static final int Stage08_CheckRegisterCmdResp = 8;
    public static final int Stage09_GenerateRegisterOut = 9;
    public static final int Stage10_ReturnRegisterResponse = 10;
    public static final int Stage11_ResetEnrollment = 11;
    public static final int Stage12_IssuePrivateCert = 12;
    protected ASMProcessorActivity mActivity;

    protected String mASMRequestString;
    protected String mASMResponseMessage;
    protected short mASMResponseCode;
    protected AuthenticatorRecord mSelectedAuthenticator;
    protected int mCurrentStage;
    protected AuthenticatorDbHelper mASMDbHelper;
    protected AuthDbHelper mAuthDbHelper;
    protected RegisterRequest mASMRequest;

    /**
     * Leaves every field at its default (null or 0), including mASMRequestString, so the later
     * parse receives a null string.
     */
    public ASMRegProc() {
    }

    /**
     * All four arguments are stored as given and are not checked for null.
     */
    public ASMRegProc(final ASMProcessorActivity activity, String asmRequestMessage, final AuthenticatorDbHelper asmDbHelper, final AuthDbHelper authDbHelper) {
        OnePassLogger.d(CLASS_NAME, "ASMRegProc", PairRecord.decodeText(""));

        this.mActivity = activity;
        this.mASMRequestString = asmRequestMessage;
        this.mASMDbHelper = asmDbHelper;
        this.mAuthDbHelper = authDbHelper;

        OnePassLogger.d(CLASS_NAME, "ASMRegProc", AppRegistration.decodeText(""));
    }

    public RegisterRequest createRegisterRequest() {
        OnePassLogger.d(CLASS_NAME, PairRecord.decodeText(""), AppRegistration.decodeText(""));

        RegisterRequest req;
        try {
            // Parses the string stored by the constructor; any Exception thrown here is caught
            // below rather than passed to the caller.
            req = RegisterRequest.d(mASMRequestString);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            // Insert at index 0 on an empty builder acts as a plain append, so the text is the
            // fixed prefix followed by the exception message; a null message is appended as
            // "null".
            sb.insert(0, AppRegistration.decodeText("")).append(e.getMessage());

            OnePassLogger.e(CLASS_NAME, PairRecord.decodeText(""), sb.toString());
            OnePassLogger.d(CLASS_NAME, PairRecord.decodeText(""), AppRegistration.decodeText(""));
            // A null result means parsing failed, so callers must check for null before using the
            // request.
            return null;
        }

        OnePassLogger.d(CLASS_NAME, PairRecord.decodeText(""), AppRegistration.decodeText(""));
        return req;
    }

}
