/*
 * Pairs a reply Handler with the message code under which one request's result is posted back to
 * the app.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Handler;

/** Where the result of one request goes: the app's Handler and the Message.what the app asked for. */
class PendingRequest {
    final Handler handler;
    final int what;

    PendingRequest(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }
}
