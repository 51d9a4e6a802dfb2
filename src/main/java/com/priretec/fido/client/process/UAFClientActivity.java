/*
 * Each activity result is turned into a Message and posted to UAFClient's handler; this activity
 * does nothing else with the result.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

// Hosts the requests sent to external ASMs by startActivityForResult and hands their results
// to the UAF client's handler, as the in-process ASM does.
public class UAFClientActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the ASM's extras, or a new empty Bundle when the result carries none, so resultCode
        // can always be added.
        Bundle b = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
        b.putInt("resultCode", resultCode);
        Message msg = Message.obtain();
        // The request code travels as Message.what, letting the handler tell which ASM request
        // this answers.
        msg.what = requestCode;
        msg.setData(b);
        UAFClient.getInstance().getUafHandler().sendMessage(msg);
    }
}
