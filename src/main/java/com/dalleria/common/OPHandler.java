/*
 * Subclasses handle their messages on the main thread, whatever thread constructs them.
 */
package com.dalleria.common;

import android.os.Handler;
import android.os.Looper;

/** Handler on the main looper, base of the SDK's message handlers. */
public class OPHandler extends Handler {
    public OPHandler() {
        super(Looper.getMainLooper());
    }
}
