package com.priretec.onepass.motp.authnr.support;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.motp.callback.IAuthnrResultCallback;
import com.priretec.onepass.motp.database.AccountRegistry;
import com.priretec.onepass.motp.error.SmartOTPError;

/** Silent authenticator (type 512): no user step; register records it, auth succeeds when it is registered. */
public class SupportAuthnr implements com.priretec.onepass.motp.authnr.Authnr {
    private static final int TYPE = 512;
    private final String siteId;
    private final Context context;

    public SupportAuthnr(String siteId, Context context) {
        this.siteId = siteId;
        this.context = context;
    }

    @Override
    public int checkEnrollment(Bundle options) {
        return AccountRegistry.getInstance(context).isRegistered(siteId, TYPE) ? 1 : 0;
    }

    @Override
    public void register(Bundle options, IAuthnrResultCallback callback) {
        AccountRegistry.getInstance(context).addAuthnr(siteId, TYPE);
        if (callback != null) callback.onResult(TYPE, SmartOTPError.SUCCESS, new Bundle());
    }

    @Override
    public void auth(Bundle options, int flag, IAuthnrResultCallback callback) {
        if (callback != null) callback.onResult(TYPE, checkEnrollment(options) == 1 ? SmartOTPError.SUCCESS : SmartOTPError.ERROR_FAIL_AUTHENTICATION, new Bundle());
    }

    @Override
    public void change(Bundle options, int superAuthType, IAuthnrResultCallback callback) {
        if (callback != null) callback.onResult(TYPE, SmartOTPError.ERROR_NOT_SUPPORTED_CHANGE, new Bundle());
    }

    @Override
    public boolean isEnabled(Bundle options) {
        return true;
    }
}
