/*
 * Base of the session's job operations. The session fills the shared fields through the setters
 * before calling execute, which does nothing in this class.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;

import com.dalleria.common.OPHandler;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;

/** What every job operation of a session holds: the context, the session's handler, the device MAC and the request token. */
public class BaseOperation {
    /**
     * These fields are package-private, so operations in this package read them directly.
     */
    Context context;
    OPHandler mainHandler;
    String deviceMac;
    /** The request token of the session; handed to the command builder with the custom challenge. */
    String extraData;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMainHandler(OPHandler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setRequestToken(String requestToken) {
        this.extraData = requestToken;
    }

    public void execute(InfoJob job) {
    }
}
