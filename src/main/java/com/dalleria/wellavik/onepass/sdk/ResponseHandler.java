/*
 * Relays a device-info answer to the responseHandler of the OnePassManager instance given at
 * construction. Unlike PushHandler, it uses that instance's Handler, while updateType still comes
 * from the static field.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Message;

import com.dalleria.common.OPHandler;

/** The server's answer to a device info update (registrationPush/updateDeviceInfo) → the app's Handler. */
class ResponseHandler extends OPHandler {
    private final OnePassManager manager;

    ResponseHandler(OnePassManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        ServerResultBundle.send(manager.responseHandler, OnePassManager.updateType, ServerResultBundle.from(msg));
    }
}
