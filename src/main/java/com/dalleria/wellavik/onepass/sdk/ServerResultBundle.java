/*
 * Converts an HTTP answer into the RESULT_CODE / RESULT_MSG / RESULT_DATA Bundle handed to the
 * app.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONObject;

/** Turns a RaonHttpRequest answer (what = 1200 and the body, or an error code and text) into the result Bundle for the app. */
final class ServerResultBundle {
    private ServerResultBundle() {
    }

    static Bundle from(Message msg) {
        Bundle b = new Bundle();
        String body = msg.obj == null ? "" : msg.obj.toString();
        // A transport failure keeps its own code, and the raw body text becomes the message.
        if (msg.what != 1200) {
            b.putInt(OnePassManager.RESULT_CODE, msg.what);
            b.putString(OnePassManager.RESULT_MSG, body);
            return b;
        }
        try {
            JSONObject o = new JSONObject(body);
            // resultCode is read as a string and parsed. Bad JSON or a non-numeric code ends in
            // the catch with 6020.
            b.putInt(OnePassManager.RESULT_CODE, Integer.parseInt(o.getString("resultCode")));
            b.putString(OnePassManager.RESULT_MSG, o.optString("resultMsg"));
            // resultData is copied only when present, as its JSON text. An absent key leaves
            // RESULT_DATA unset.
            if (o.has("resultData")) {
                b.putString(OnePassManager.RESULT_DATA, o.get("resultData").toString());
            }
        } catch (Exception e) {
            b.putInt(OnePassManager.RESULT_CODE, 6020);
            b.putString(OnePassManager.RESULT_MSG, String.valueOf(e.getMessage()));
        }
        return b;
    }

    static void send(android.os.Handler target, int what, Bundle data) {
        // With no target Handler the result is silently dropped.
        if (target == null) {
            return;
        }
        Message m = target.obtainMessage(what);
        m.setData(data);
        target.sendMessage(m);
    }
}
