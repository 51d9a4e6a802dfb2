/*
 * Relays a server answer to the static OnePassManager.updateHandler; ServerResultBundle.send posts
 * it with updateType and drops it when no Handler is set.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Message;

import com.dalleria.common.OPHandler;

/** The server's answer to the static RegistrationPush/UpdateDeviceInfo → the Handler given there. */
class PushHandler extends OPHandler {
    @Override
    public void handleMessage(Message msg) {
        ServerResultBundle.send(OnePassManager.updateHandler, OnePassManager.updateType, ServerResultBundle.from(msg));
    }
}
