/*
 * Turns a bio-server reply Message into a result Bundle and passes it to
 * BioServerManager.sendResult on the main thread. When what is 1200, obj is parsed as JSON and
 * only the listed result and lock fields that appear are copied as strings. Any other what becomes
 * the result code, with obj's text as the message.
 */
package com.dalleria.oms.bioserver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

/** Turns the bio server's HTTP reply (what 1200 = body, else error code and text) into the result Bundle. */
class BioServerResponseHandler extends Handler {
    /**
     * Keys copied from the reply JSON; keys not in this list are dropped.
     */
    private static final String[] FIELDS = {BioServerManager.KEY_RESULTCODE, BioServerManager.KEY_RESULTMSG,
            BioServerManager.KEY_RESULTDATA, BioServerManager.KEY_LOCKSTATUS, BioServerManager.KEY_LOCKDT,
            BioServerManager.KEY_LIMITTARGET, BioServerManager.KEY_LOCALFAILALLOWCNT, BioServerManager.KEY_LOCALFAILTYPE,
            BioServerManager.KEY_LOCALFAILCNT};
    private final BioServerManager manager;

    BioServerResponseHandler(BioServerManager manager) {
        // Bound to the main looper, so handleMessage and sendResult run on the UI thread whichever
        // thread sends the message.
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle result = new Bundle();
        String body = msg.obj == null ? null : msg.obj.toString();
        if (msg.what == 1200) {
            try {
                JSONObject json = new JSONObject(body);
                for (String key : FIELDS) {
                    if (json.has(key)) {
                        // optString gives every value as text, so a JSON number 0 is stored as
                        // "0".
                        result.putString(key, json.optString(key));
                    }
                }
            } catch (Exception e) {
                // A body that fails to parse as JSON is reported as code 6007, with the
                // exception's message as the text.
                result.putString(BioServerManager.KEY_RESULTCODE, "6007");
                result.putString(BioServerManager.KEY_RESULTMSG, e.getMessage());
            }
        } else {
            // Example: what 404 with obj "Not Found" gives result code "404" and "Not Found" as
            // the message.
            result.putString(BioServerManager.KEY_RESULTCODE, String.valueOf(msg.what));
            result.putString(BioServerManager.KEY_RESULTMSG, body);
        }
        manager.sendResult(result);
    }
}
