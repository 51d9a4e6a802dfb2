/*
 * Runs one UAF registration through the UAFClient singleton: uafIntent wraps a protocol message in
 * the Intent form the client reads, start processes it, and the result goes to a main-looper
 * Handler. Idling the looper once delivers it, and the test expects exactly one Message, carrying
 * the registered what and an errorCode entry.
 */
package com.priretec.fido.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.priretec.fido.uaf.application.UAFMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UAFClientFlowTest {

    /**
     * Builds the Intent UAFClient.start reads: an intent type extra and the UAFMessage JSON under
     * "message". Package-visible so other tests in this package can reuse it.
     */
    static Intent uafIntent(String protocolMessage) {
        UAFMessage m = new UAFMessage();
        m.setUafProtocolMessage(protocolMessage);
        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", "UAF_OPERATION");
        intent.putExtra("message", m.toJson());
        return intent;
    }

    @Test
    public void registrationRunsFromStartToTheResultMessage() {
        Context ctx = RuntimeEnvironment.getApplication();
        final List<Message> results = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the Looper recycles the original
                // after dispatch.
                results.add(Message.obtain(msg));
            }
        };
        UAFClient client = UAFClient.getInstance();
        // Every reply for this operation should arrive with what equal to 3502, which the test
        // checks.
        client.setResponseHandler(handler, 3502);
        client.start(ctx, uafIntent("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
                + "\"appID\":\"https://127.0.0.1/facets\"},\"challenge\":\"Y2hhbGxlbmdl\",\"username\":\"alice\","
                + "\"policy\":{\"accepted\":[[{\"aaid\":[\"0012#0001\"]}]]}}]"));
        // Runs what start posted to the main looper. Nothing waits on other threads, so the result
        // must already be posted by then.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        Message result = results.get(0);
        assertEquals(3502, result.what);
        // Only the presence of errorCode is checked, not its value.
        assertNotNull(result.getData().get("errorCode"));
    }
}
