/*
 * PIN-based user verification built on LocalUvDlgHelper. askPin shows a numeric password dialog.
 * Setup stores CryptoHelper.encryptAes of CHECK_VALUE under the PIN as the config digest. Register
 * and authenticate hand the entered PIN to verified, where AuthVerifier.createChallenge decides
 * whether it matches. Enrollment means a config with a non-null digest exists for the AAID, and
 * resetting clears that digest.
 */
package com.dalleria.oms.asm.api.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.storage2.DataBlock;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

/**
 * PIN verification: setup stores the vendor check value encrypted with the PIN in the authenticator's config
 * (the value AuthVerifier.createChallenge decrypts with the entered PIN).
 */
public class ASMAccessPinDlgHelper extends LocalUvDlgHelper {
    /**
     * getBytes uses the platform default charset.
     */
    private static final byte[] CHECK_VALUE = "examplevendor".getBytes();

    public ASMAccessPinDlgHelper(ASMProcessorActivity activity, AuthenticatorDbHelper asmDbhelper, AuthDbHelper authDbHelper, Handler handler) {
        super(activity, asmDbhelper, authDbHelper, handler);
    }

    interface PinListener {
        void onPin(byte[] pin);
    }

    /**
     * The dialog is not cancelable, so back or an outside touch cannot dismiss it. It ends only
     * through OK or Cancel. OK passes the typed digits, possibly empty, as default-charset bytes.
     * Cancel sends usercancel to cancelWhat.
     */
    private void askPin(final int cancelWhat, final PinListener listener) {
        final EditText input = new EditText(m_context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(m_context)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onPin(input.getText().toString().getBytes()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> fail(cancelWhat, "usercancel"))
                .show();
    }

    @Override
    public boolean isEvaluate(Bundle sessionData) {
        return true;
    }

    @Override
    public boolean isEnrollment(Bundle sessionData) {
        // sessionData must not be null; when it has no aaid entry, the empty default string is
        // used as the lookup key.
        DataBlock config = m_authDbHelper.loadConfig(sessionData.getString("aaid", "").getBytes());
        return config != null && config.getDigest() != null;
    }

    @Override
    public boolean resetEnrollment(String appID, boolean iskey, Bundle sessionData) {
        // Here appID, not an AAID, is the config key. A missing config returns false. Otherwise
        // the digest is cleared, so isEnrollment becomes false, and the update result is returned.
        DataBlock config = m_authDbHelper.loadConfig(appID.getBytes());
        if (config == null) {
            return false;
        }
        config.setDigest(null);
        return m_authDbHelper.updateConfig(config);
    }

    @Override
    public void openSetupDialog(final byte[] aaid, Bundle options, Bundle sessionData) {
        askPin(REG_FAIL, pin -> {
            DataBlock config = m_authDbHelper.loadConfig(aaid);
            try {
                // A missing config makes this line throw NullPointerException. The catch turns
                // that into the internalerror answer, the same as an encryption failure or a
                // failed update.
                config.setDigest(CryptoHelper.encryptAes(pin, CHECK_VALUE));
                if (m_authDbHelper.updateConfig(config)) {
                    send(SETUP_OK, new Bundle());
                    return;
                }
            } catch (Exception e) {
                // falls through to the error answer
            }
            fail(REG_FAIL, "internalerror");
        });
    }

    @Override
    public void openRegisterInputDialog(final byte[] aaid, Bundle options, final Bundle sessionData) {
        // Cancel and a wrong PIN both reach REG_FAIL; a wrong PIN arrives as verifyfail because
        // pin is non-null.
        askPin(REG_FAIL, pin -> verified(aaid, pin, sessionData, REG_OK, REG_FAIL));
    }

    @Override
    public void openAuthenticateInputDialog(final byte[] aaid, Bundle options, final Bundle sessionData) {
        askPin(AUTH, pin -> verified(aaid, pin, sessionData, AUTH, AUTH));
    }
}
