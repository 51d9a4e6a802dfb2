package com.priretec.onepass.motp.common;

import android.os.Handler;
import android.os.Looper;

/** Main-looper Handler with a type tag and a callback. */
public class RaonHandler extends Handler {
    public final int type;

    public RaonHandler(int type, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        this.type = type;
    }
}
