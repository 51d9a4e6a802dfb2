/*
 * Drives user verification through the SPassManagerActivitry screen for setup, registration,
 * authentication and deregistration, and reports each outcome to the inherited handler as a
 * Message. Each open method works in two phases chosen by the Bundle it receives. An empty Bundle
 * launches the activity with the verify type, optional additional info, job, app id and the
 * activity's result receiver. A non-empty Bundle is read as the result, and its "resultCode" is
 * turned into one Message. On success the returned token is stretched with PBKDF2 into a wrap key,
 * which is turned into a pass-code digest and compared with the digest stored in the user's
 * configuration before a challenge token is issued.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.command2.AuthVerifier;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.DataBlock;
import com.dalleria.oms.auth.utility.crypto.PaddedCipher;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.AssetReader;

import java.util.Arrays;

/**
 * Uses the handler, context, activity, auth database helper and wrong-passcode counter fields that
 * it inherits, since none of them are declared in this class.
 */
public class ASMAccessSPassDlgHelper extends ASMAccessDlgHelper
{
    private static final String CLASS_NAME = "ASMAccessSPassDlgHelper";
    /**
     * Created once in the constructor and used only for the evaluate and enrollment status checks;
     * each launch builds its own Intent for the activity class rather than going through this
     * instance.
     */
    private SPassManagerActivitry mPassManafer;
    /**
     * These constants are not referenced by the launch code, which writes its extra keys as string
     * literals, so editing a constant here does not change what is put into an Intent.
     */
    public static final String VERIFY_TYPE = "veriyType";
    public static final String APPID_TYPE = "appid";
    public static final String JOB_TYPE = "job";
    public static final String SERVICE_TYPE = "serviceType";
    public static final String REG_TYPE = "reg";
    public static final String ADDIDTIONAL_INFO = "additionalInfo";

    /**
     * Only 1 and 2 are branched on: isEnrollment uses 1 for the fingerprint check and 2 for the
     * iris check. Any other value still goes into every launch Intent under "veriyType", but makes
     * isEnrollment return false.
     */
    public int mVerifyType;

    /**
     * Stays null unless the constructor gets a non-null additional info whose job type is
     * non-null; it is sent as the "job" extra only when it is not blank after trimming.
     */
    private String mJob = null;
    private String mAppId = null;
    private AdditionalInfoContext mAdditailnalInfo;

    /**
     * Takes the verify type, additional info and app id used by later launches. additionalInfo may
     * be null: the job type is then skipped, and no "additionalinfo" extra is added to any launch
     * Intent.
     */
    public ASMAccessSPassDlgHelper(ASMProcessorActivity context, AuthenticatorDbHelper uafDbHelper, AuthDbHelper authDbHelper, Handler handler, int veriyType, AdditionalInfoContext additionalInfo, String appId)
    {
        super(context, uafDbHelper, authDbHelper, handler);

        OnePassLogger.d(CLASS_NAME, "ASMAccessSPassDlgHelper", AssetReader.decode(""));
        OnePassLogger.i(CLASS_NAME, "ASMAccessSPassDlgHelper", UserNameKeyHandle.decode("") + veriyType);
        OnePassLogger.i(CLASS_NAME, "ASMAccessSPassDlgHelper", AssetReader.decode("") + appId);
        mVerifyType = veriyType;
        mPassManafer = new SPassManagerActivitry();
        // Null-guarded, so a missing additionalInfo leaves mJob null instead of throwing.
        String jobType = (additionalInfo != null) ? additionalInfo.getJobType() : null;
        if(jobType != null) mJob = jobType;
        mAdditailnalInfo = additionalInfo;
        mAppId = appId;

        OnePassLogger.d(CLASS_NAME, "ASMAccessSPassDlgHelper", UserNameKeyHandle.decode(""));
    }

    /**
     * Ignores the Bundle except for logging; the answer comes only from the manager's evaluate
     * check against the current context.
     */
    @Override
    public boolean isEvaluate(Bundle param)
    {
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
        OnePassLogger.i(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode("") + param);
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));

        return mPassManafer.isPassEvaluate(m_context);
    }

    /**
     * Returns false when mVerifyType is neither 1 nor 2, because result keeps its initial false
     * and neither branch runs.
     */
    @Override
    public boolean isEnrollment(Bundle param)
    {
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
        OnePassLogger.i(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode("") + param);
        boolean result = false;
        if(this.mVerifyType == 1){
            result = mPassManafer.isPassEnrollmentFingerPrint(m_context);
        }
        else if(this.mVerifyType == 2)
        {
            result = mPassManafer.isPassEnrollmentIrisPrint(m_context);
        }
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
        return result;
    }

    /**
     * In the launch phase this sends the fixed "reg" extra but no service type, job or app id. In
     * the result phase a successful setup sends what = 1 with an empty Bundle, and every failure
     * sends what = 3.
     */
    @Override
    public void openSetupDialog(byte[] userName, Bundle param, Bundle cnfParam)
    {
        OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
        OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode("") + param);
        OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode("") + cnfParam);

        // An empty Bundle means no result has arrived yet, so the activity is started and the
        // method returns; the result comes back through the receiver, and this method is then
        // called again with a filled Bundle.
        if(param.size() == 0)
        {
            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            intent.putExtra("veriyType", mVerifyType);

            intent.putExtra("reg", "reg");

            if(mAdditailnalInfo != null)
            {
                intent.putExtra("additionalinfo", mAdditailnalInfo.toJSON());
            }
            if(mVerifyType == 1)
            {
                int dialogResult = ASMProcessorActivity.DIALOG_RESULT;
            }
            else if(mVerifyType == 2)
            {
                int dialogResult = ASMProcessorActivity.DIALOG_RESULT;
            }


            // The result receiver taken from the activity lets the launched screen report back;
            // without it the second phase would never receive a result Bundle.
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
            return;
        }

        // The cast throws ClassCastException if the inherited handler is not an
        // ASMRegisterHandler, so this method is only usable in a registration flow.
        ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
        Message msg;
        Bundle params;
        // Bundle.getInt returns 0 when the key is absent, so a non-empty Bundle that carries no
        // "resultCode" takes the success branch.
        switch(param.getInt("resultCode"))
        {
            case 1:
                //userCancel
                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 3;
                params  = new Bundle();
                params.putBoolean("usercancel", true);
                msg.setData(params);
                handler.sendMessage(msg);

                break;
            case 0:
                //success
                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 1;
                params  = new Bundle();
                msg.setData(params);
                handler.sendMessage(msg);

                break;
            // The failure code is read with getShort, which yields 0 when the key is missing or
            // was stored under another type, so the handler may receive 0 as the code.
            case -2:
                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 3;
                params = new Bundle();
                params.putBoolean("samsungfail", true);
                params.putShort("samsungfailcode", param.getShort(AssetReader.decode("")));
                msg.setData(params);
                handler.sendMessage(msg);

                break;
            default:
                //internal error
                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 3;
                params  = new Bundle();
                params.putBoolean("internalerror",true);
                // The code is negated before it is narrowed to a short, so resultCode -5 is
                // reported as 5 and resultCode 7 as -7; values outside the short range wrap when
                // cast.
                params.putShort("internalerrorcode", (short)(param.getInt("resultCode") * -1));
                msg.setData(params);
                handler.sendMessage(msg);

                break;
        }

        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
    }

    /**
     * Unlike setup, this launch also adds a service type and, when they are not blank, the job and
     * app id. Results map to what = 3 for cancel, verify failure, the -2 failure and internal
     * errors, and to what = 5 on success.
     */
    @Override
    public void openRegisterInputDialog(byte[] userName, Bundle param, Bundle cnfParam)
    {
        OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
        OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode("") + param);
        OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode("") + cnfParam);

        if(param.size() == 0)
        {
            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            intent.putExtra("veriyType", mVerifyType);

            intent.putExtra("serviceType", AssetReader.decode(""));

            if(mAdditailnalInfo != null)
            {
                intent.putExtra("additionalinfo", mAdditailnalInfo.toJSON());
            }

            // A job made only of spaces is treated like null, so the "job" extra is left out and
            // not sent as an empty value.
            if(mJob != null && !(mJob.trim().toString().equals("")))
            {
                intent.putExtra("job", mJob);
            }

            if(mAppId!= null && !(mAppId.trim().toString().equals("")))
            {
                intent.putExtra("appid", mAppId);
            }

            if(mVerifyType == 1)
            {
                int dialogResult = ASMProcessorActivity.DIALOG_RESULT;
            }
            else if(mVerifyType == 2)
            {
                int dialogResult = ASMProcessorActivity.DIALOG_RESULT;
            }


            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
            return;
        }
        ASMRegisterHandler handler;
        Message msg;
        Bundle params;
        switch(param.getInt("resultCode"))
        {

            case 1:
                //userCancel
                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 3;
                params  = new Bundle();
                params.putBoolean("usercancel", true);
                msg.setData(params);
                handler.sendMessage(msg);

                break;
            case -1:
                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 3;
                params = new Bundle();
                params.putBoolean("verifyfail", true);
                msg.setData(params);
                handler.sendMessage(msg);
                break;
            case -2:
                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 3;
                params = new Bundle();
                params.putBoolean("samsungfail", true);
                params.putShort("samsungfailcode", param.getShort(UserNameKeyHandle.decode("")));
                msg.setData(params);
                handler.sendMessage(msg);

                break;
            // On success the token from the result Bundle is stretched into the wrap key, and the
            // pass-code digest derived from that key becomes the stored digest for this user.
            case 0:
                //success
                byte [] realKey = getRealWrapKey(userName, param.getByteArray(AssetReader.decode("")));

                DataBlock configuration = m_authDbHelper.loadConfig(userName);

                // Arrays.equals compares contents, so a configuration whose digest already matches
                // byte for byte is not written back; any difference replaces the stored digest.
                if (!Arrays.equals(configuration.getDigest(), getRealPassCode(realKey)))
                {
                    configuration.setDigest(getRealPassCode(realKey));
                    m_authDbHelper.updateConfig(configuration);
                }

                // A fresh challenge token is created for this user, and the wrong-passcode counter
                // is reset, only after the digest has been stored.
                byte[] uvToken = new AuthVerifier().createChallenge(m_context, null, userName);
                m_wrongPasscodeCnt = 0;

                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                // The reply carries both the challenge token and the derived wrap key, so the
                // handler receives the key material along with the outcome.
                msg.what = 5;
                params = new Bundle();
                params.putBoolean("usercancel", false);
                params.putBoolean("internalerror",false);
                params.putByteArray("uvtoken", uvToken);
                params.putByteArray(UserNameKeyHandle.decode(""), realKey);

                msg.setData(params);
                handler.sendMessage(msg);

                break;
            default:
                //internal error
                handler = (ASMRegisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 3;
                params = new Bundle();
                params.putBoolean("internalerror",true);
                params.putShort("internalerrorcode", (short)(param.getInt("resultCode") * -1));
                msg.setData(params);
                handler.sendMessage(msg);
                break;
        }

        OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
    }

    /**
     * Shares the launch phase of registration, but every result goes out as what = 4 to an
     * ASMAuthenticateHandler, so a receiver must tell outcomes apart by the boolean flags in the
     * Bundle.
     */
    @Override
    public void openAuthenticateInputDialog(byte[] userName, Bundle param, Bundle cnfParam)
    {
        OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
        OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode("") + param);
        OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode("") + cnfParam);

        if(param.size() == 0)
        {
            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            intent.putExtra("veriyType", mVerifyType);

            intent.putExtra("serviceType", AssetReader.decode(""));

            if(mAdditailnalInfo != null)
            {
                intent.putExtra("additionalinfo", mAdditailnalInfo.toJSON());
            }

            if(mJob != null && !(mJob.trim().toString().equals("")))
            {
                intent.putExtra("job", mJob);
            }

            if(mAppId!= null && !(mAppId.trim().toString().equals("")))
            {
                intent.putExtra("appid", mAppId);
            }


            if(mVerifyType == 1)
            {
                int dialogResult = ASMProcessorActivity.DIALOG_RESULT;
            }
            else if(mVerifyType == 2)
            {
                int dialogResult = ASMProcessorActivity.DIALOG_RESULT;
            }
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
            return;
        }

        ASMAuthenticateHandler handler;
        Message msg;
        Bundle params;

        switch(param.getInt("resultCode"))
        {

            case 1:
                //userCancel
                handler = (ASMAuthenticateHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 4;
                params  = new Bundle();
                params.putBoolean("usercancel", true);
                msg.setData(params);
                handler.sendMessage(msg);

                break;
            case -1:
                handler = (ASMAuthenticateHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 4;
                params = new Bundle();
                params.putBoolean("verifyfail", true);
                msg.setData(params);
                handler.sendMessage(msg);
                break;
            case -2:
                handler = (ASMAuthenticateHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 4;
                params = new Bundle();
                params.putBoolean("samsungfail", true);
                params.putShort("samsungfailcode", param.getShort(UserNameKeyHandle.decode("")));
                msg.setData(params);
                handler.sendMessage(msg);

                break;

            case 0:
                //success
                byte [] realKey = getRealWrapKey(userName, param.getByteArray(AssetReader.decode("")));

                DataBlock configuration = m_authDbHelper.loadConfig(userName);

                // Here the stored digest is checked instead of written: a mismatch means the
                // biometric result did not produce the expected pass code.
                if (!Arrays.equals(configuration.getDigest(), getRealPassCode(realKey)))
                {
                    // On mismatch the stored digest is cleared before "wrapfail" is reported, so
                    // any later comparison for this user also fails until a registration stores a
                    // new digest.
                    configuration.setDigest(null);
                    m_authDbHelper.updateConfig(configuration);

                    handler = (ASMAuthenticateHandler) m_handler;
                    msg = m_handler.obtainMessage();
                    msg.what = 4;
                    params = new Bundle();
                    params.putBoolean("wrapfail", true);
                    msg.setData(params);
                    handler.sendMessage(msg);

                    OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
                    return;
                }

                byte[] uvToken = new AuthVerifier().createChallenge(m_context, null, userName);

                // When no challenge token can be created, returnErrorResponse is called instead
                // and no message is sent to the handler, so the caller sees the shared error path.
                if (uvToken == null)
                {
                    OnePassLogger.e(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
                    returnErrorResponse();

                    OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
                    return;
                }

                // The wrong-passcode counter is reset only after both the digest check and the
                // token creation have passed.
                m_wrongPasscodeCnt = 0;

                handler = (ASMAuthenticateHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 4;
                params = new Bundle();
                // Every flag is written explicitly as false, so a receiver reading them sees false
                // set on purpose rather than a default.
                params.putBoolean("usercancel", false);
                params.putBoolean("verifyfail", false);
                params.putBoolean("wrapfail", false);
                params.putBoolean("internalerror",false);
                params.putByteArray("uvtoken", uvToken);
                params.putByteArray(UserNameKeyHandle.decode(""), realKey);

                msg.setData(params);
                handler.sendMessage(msg);

                break;
            default:
                handler = (ASMAuthenticateHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 4;
                params = new Bundle();
                params.putBoolean("internalerror",true);
                params.putShort("internalerrorcode", (short)(param.getInt("resultCode") * -1));
                msg.setData(params);
                handler.sendMessage(msg);
                break;
        }

        OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
    }

    public void openDeRegisterInputDialog(byte[] userName, Bundle param, Bundle cnfParam)
    {
        OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
        OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode("") + param);

        // The launch phase logs at warning level before building an Intent with the same extras as
        // authentication.
        if(param.size() == 0)
        {
            OnePassLogger.w(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));

            Intent intent = new Intent(m_context, SPassManagerActivitry.class);
            intent.putExtra("veriyType", mVerifyType);

            intent.putExtra("serviceType", AssetReader.decode(""));
            if(mAdditailnalInfo != null)
            {
                intent.putExtra("additionalinfo", mAdditailnalInfo.toJSON());
            }

            if(mJob != null && !(mJob.trim().toString().equals("")))
            {
                intent.putExtra("job", mJob);
            }

            if(mAppId!= null && !(mAppId.trim().toString().equals("")))
            {
                intent.putExtra("appid", mAppId);
            }

            if(mVerifyType == 1)
            {
                int dialogResult = ASMProcessorActivity.DIALOG_RESULT;
            }
            else if(mVerifyType == 2)
            {
                int dialogResult = ASMProcessorActivity.DIALOG_RESULT;
            }
            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));

        ASMDeregisterHandler handler;
        Message msg;
        Bundle params;

        switch(param.getInt("resultCode"))
        {

            case 1:
                OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
                //userCancel
                handler = (ASMDeregisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 2;
                params  = new Bundle();
                params.putBoolean("usercancel", true);
                msg.setData(params);
                handler.sendMessage(msg);

                break;
            case -1:
                OnePassLogger.w(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
                handler = (ASMDeregisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 2;
                params = new Bundle();
                params.putBoolean("verifyfail", true);
                msg.setData(params);
                handler.sendMessage(msg);
                break;
            case -2:
                OnePassLogger.w(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
                handler = (ASMDeregisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 2;
                params = new Bundle();
                params.putBoolean("samsungfail", true);
                params.putShort("samsungfailcode", param.getShort(UserNameKeyHandle.decode("")));
                msg.setData(params);
                handler.sendMessage(msg);

                break;

            case 0:
                //success
                OnePassLogger.i(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
                byte [] realKey = getRealWrapKey(userName, param.getByteArray(AssetReader.decode("")));

                DataBlock configuration = m_authDbHelper.loadConfig(userName);

                // As in authentication, a mismatch clears the stored digest and reports
                // "wrapfail", so deregistration cannot go on with a stale digest in place.
                if (!Arrays.equals(configuration.getDigest(), getRealPassCode(realKey)))
                {
                    OnePassLogger.i(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
                    configuration.setDigest(null);
                    m_authDbHelper.updateConfig(configuration);

                    handler = (ASMDeregisterHandler) m_handler;
                    msg = m_handler.obtainMessage();
                    msg.what = 2;
                    params = new Bundle();
                    params.putBoolean("wrapfail", true);
                    msg.setData(params);
                    handler.sendMessage(msg);

                    OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
                    return;
                }

                byte[] uvToken = new AuthVerifier().createChallenge(m_context, null, userName);

                if (uvToken == null)
                {
                    OnePassLogger.e(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
                    returnErrorResponse();

                    OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
                    return;
                }

                m_wrongPasscodeCnt = 0;

                handler = (ASMDeregisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 2;
                params = new Bundle();
                params.putBoolean("usercancel", false);
                params.putBoolean("verifyfail", false);
                params.putBoolean("wrapfail", false);
                params.putBoolean("internalerror", false);
                params.putByteArray("uvtoken", uvToken);
                params.putByteArray(UserNameKeyHandle.decode(""), realKey);

                msg.setData(params);
                handler.sendMessage(msg);

                break;

            default:
                handler = (ASMDeregisterHandler) m_handler;
                msg = m_handler.obtainMessage();
                msg.what = 2;
                params = new Bundle();
                params.putBoolean("internalerror",true);
                params.putShort("internalerrorcode", (short)(param.getInt("resultCode") * -1));
                msg.setData(params);
                handler.sendMessage(msg);
                break;

        }
        OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
    }

    /**
     * Always returns true and ignores its message, passcode flag and Bundle, so no enrollment is
     * reset by this class.
     */
    @Override
    public boolean resetEnrollment(String message, boolean isUsePasscode, Bundle params)
    {
        return true;
    }

    /**
     * Stretches the token returned by the activity with PBKDF2, using a fixed salt, 1024
     * iterations and an output length of 32. Because the salt is fixed, the same token always
     * yields the same wrap key, which is what lets the digest comparison work across calls.
     */
    private byte[] getRealWrapKey(byte[] userName, byte[] bypassToken)
    {
        OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));

        PaddedCipher paddedCipher = new PaddedCipher();

        try
        {
            OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
            return paddedCipher.pbkdf2(bypassToken, "SALT_PLACEHOLDER".getBytes(), 1024, 32);
        }
        catch (CryptoException cryptoException)
        {
            // On CryptoException the shared error response is sent and null is returned, so the
            // caller gets no key.
            OnePassLogger.e(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode("") + cryptoException.getMessage());

            super.returnErrorResponse();

            OnePassLogger.d(CLASS_NAME, AssetReader.decode(""), UserNameKeyHandle.decode(""));
            return null;
        }
    }

    /**
     * Passes the wrap key and the fixed byte string to decryptAes and returns the output as the
     * pass-code digest that the open methods store or compare.
     */
    private byte[] getRealPassCode(byte[] realWrapKey)
    {
        OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));

        try
        {
            OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
            return CryptoHelper.decryptAes(realWrapKey, "SALT_PLACEHOLDER".getBytes());
        }
        catch (TlvException tlvException)
        {
            OnePassLogger.e(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode("") + tlvException.getMessage());

            // On TlvException the shared error response is sent and null is returned in place of a
            // digest.
            super.returnErrorResponse();

            OnePassLogger.d(CLASS_NAME, UserNameKeyHandle.decode(""), AssetReader.decode(""));
            return null;
        }
    }

    /**
     * Looks up a resource id by name and type within this app's package; Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    public int getResourceId(String defType, String name)
    {
        String packageName = m_context.getPackageName();
        return m_context.getResources().getIdentifier(name, defType, packageName);
    }
}
