/*
 * Subclasses supply only the intent and, if needed, what to keep on registration. start wraps the
 * callback in a ResultReceiver bound to the main looper, so onScreenResult and the callback run on
 * the main thread whichever thread the screen answers from. Enrollment is read back from
 * AccountRegistry per site and type, and an auth never writes to it.
 */
package com.priretec.onepass.motp.authnr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.priretec.onepass.motp.callback.IAuthnrResultCallback;
import com.priretec.onepass.motp.database.AccountRegistry;
import com.priretec.onepass.motp.error.SmartOTPError;

/**
 * An authenticator with a screen: starts its activity (mode 1 register, 2 auth, 3 change) with a ResultReceiver;
 * the screen's answer goes to onScreenResult, which records a registration in AccountRegistry and calls back.
 */
public abstract class ActivityAuthnr implements Authnr {
    public static final int MODE_REGIST = 1;
    public static final int MODE_AUTH = 2;
    public static final int MODE_CHANGE = 3;

    protected final String siteId;
    protected final Context context;
    /**
     * Authenticator type used as the AccountRegistry key and passed back to the callback.
     */
    protected final int type;

    protected ActivityAuthnr(String siteId, Context context, int type) {
        this.siteId = siteId;
        this.context = context;
        this.type = type;
    }

    /** The intent that starts the screen in the given mode, the receiver set as the screen expects it. */
    protected abstract Intent createIntent(int mode, int maxTry, ResultReceiver receiver);

    /** Success of a registration: whatever the type must keep (e.g. a PIN verifier); false if it cannot. */
    protected boolean onRegistered(Bundle data) {
        // The default keeps nothing and accepts, so a subclass with no data of its own is recorded
        // in the registry on success.
        return true;
    }

    protected int maxTry() {
        // Try limit handed to createIntent; subclasses may override it.
        return 5;
    }

    void start(final int mode, final IAuthnrResultCallback callback) {
        // mode and callback are captured here, so each start call gets its own receiver tied to
        // that one request.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                onScreenResult(mode, resultCode, data, callback);
            }
        };
        Intent intent = createIntent(mode, maxTry(), receiver);
        // Required because context may be an application context, which can start an activity only
        // in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void onScreenResult(int mode, int resultCode, Bundle data, IAuthnrResultCallback callback) {
        // Only a successful register or change is recorded; an auth success and every failure pass
        // through unchanged.
        if (resultCode == SmartOTPError.SUCCESS && mode != MODE_AUTH) {
            // When onRegistered refuses, the registry is left untouched and the caller gets
            // ERROR_EXCEPTION instead of success.
            if (onRegistered(data)) AccountRegistry.getInstance(context).addAuthnr(siteId, type);
            else resultCode = SmartOTPError.ERROR_EXCEPTION;
        }
        // data is the screen's bundle as received, even when resultCode was replaced.
        if (callback != null) callback.onResult(type, resultCode, data);
    }

    @Override
    public int checkEnrollment(Bundle options) {
        // Reads registry state only; it does not consult any verifier a subclass keeps.
        return AccountRegistry.getInstance(context).isRegistered(siteId, type) ? 1 : 0;
    }

    @Override
    public void register(Bundle options, IAuthnrResultCallback callback) {
        start(MODE_REGIST, callback);
    }

    @Override
    public void auth(Bundle options, int flag, IAuthnrResultCallback callback) {
        start(MODE_AUTH, callback);
    }

    @Override
    public void change(Bundle options, int superAuthType, IAuthnrResultCallback callback) {
        start(MODE_CHANGE, callback);
    }

    @Override
    public boolean isEnabled(Bundle options) {
        return true;
    }
}
