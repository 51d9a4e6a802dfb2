/*
 * Contract for every local authenticator: synchronous enrollment and availability checks, plus
 * register, auth and change calls that report through IAuthnrResultCallback.
 */
package com.priretec.onepass.motp.authnr;

import android.os.Bundle;

import com.priretec.onepass.motp.callback.IAuthnrResultCallback;

/** A local authenticator of one type (Config.AUTHNR_*) for one site. */
public interface Authnr {
    /** 1 when the site has this authenticator registered, else 0. */
    int checkEnrollment(Bundle options);

    void register(Bundle options, IAuthnrResultCallback callback);

    void auth(Bundle options, int flag, IAuthnrResultCallback callback);

    void change(Bundle options, int superAuthType, IAuthnrResultCallback callback);

    boolean isEnabled(Bundle options);
}
