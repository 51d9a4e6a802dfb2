/*
 * Drives the FIDO UAF client through registration and deregistration under Robolectric and checks
 * what reaches the app's Handler. Each request is an intent whose message extra is a serialized
 * UAFMessage holding the protocol JSON array. The client answers by posting a Message to a
 * main-looper Handler, so each test idles the main looper before reading the collected list. The
 * ASM tests reset ASMManager and feed it a GetInfo response by hand, which gives one ASM with one
 * authenticator. They then check its registration state and the deregistration result delivered
 * through UAFProcessor.processResult.
 */
package com.priretec.fido.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.priretec.fido.client.asm.process.ASM;
import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMResponder;
import com.priretec.fido.uaf.application.UAFMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UAFClientFlowTest {

    /**
     * Builds the operation intent the client reads: intent type UAF_OPERATION and the message
     * extra carrying the UAFMessage as JSON.
     */
    static Intent uafIntent(String protocolMessage) {
        UAFMessage m = new UAFMessage();
        m.setUafProtocolMessage(protocolMessage);
        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", "UAF_OPERATION");
        intent.putExtra("message", m.toJson());
        return intent;
    }

    /** The client's answers, as the app's handler receives them. */
    static Handler collecting(final List<Message> results) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                results.add(Message.obtain(msg));
            }
        };
    }

    @Test
    public void registrationRunsFromStartToTheResultMessage() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<Message> results = new ArrayList<Message>();
        UAFClient client = UAFClient.getInstance();
        // 3502 is the request code registered with the handler, and the result Message's what is
        // expected to carry that same value.
        client.setResponseHandler(collecting(results), 3502);
        // The policy accepts only AAID 0012#0001 and no ASM is set up in this test. Exactly one
        // result is expected, and it must contain an errorCode, whatever its value.
        client.start(ctx, uafIntent("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
                + "\"appID\":\"https://127.0.0.1/facets\"},\"challenge\":\"Y2hhbGxlbmdl\",\"username\":\"alice\","
                + "\"policy\":{\"accepted\":[[{\"aaid\":[\"0012#0001\"]}]]}}]"));
        // Runs the queued main-looper messages so the result reaches the list before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        Message result = results.get(0);
        assertEquals(3502, result.what);
        assertNotNull(result.getData().get("errorCode"));
    }

    /** An ASM (here one outside this app) whose GetInfo names one authenticator "ABCD#0001". */
    private static ASM oneOutsideAsm(Activity activity) throws Exception {
        // The reset comes before initialization so that index 0 of the ASM list refers to the ASM
        // added in this call.
        ASMManager.reset();
        ASMManager.initializeFromActivity(activity);
        // addAsm gets the GetInfo request code and an empty Intent. The response passed next under
        // the same request code supplies that ASM's authenticator list.
        ASMManager.addAsm(ASMManager.ASMGetInfoReqCode, new Intent());
        ASMResponder.onGetInfoResponse(activity, ASMManager.ASMGetInfoReqCode, "{\"statusCode\":0,\"responseData\":"
                + "{\"Authenticators\":[{\"aaid\":\"ABCD#0001\",\"authenticatorIndex\":1}]}}", false);
        return ASMManager.getAsmList().get(0);
    }

    @Test
    public void authenticatorWhoseRegistrationsAreNotYetReadIsNotRegistered() throws Exception {
        ASM asm = oneOutsideAsm(Robolectric.buildActivity(Activity.class).setup().get());
        // Only initRegistrations is called; no registration data is fed in, so the ASM's one
        // authenticator is expected to read as not registered.
        asm.initRegistrations();

        assertFalse(asm.isRegistered("ABCD#0001"));
    }

    /** The ASM's answer carries no auth token extra: the result is still delivered, with success. */
    @Test
    public void deregistrationResultIsDeliveredWithoutAuthTokens() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> results = new ArrayList<Message>();
        // The handler is set before processing starts, so the deregistration result has a receiver
        // when it is produced.
        UAFClient.getInstance().setResponseHandler(collecting(results), 3502);
        oneOutsideAsm(activity);
        UAFProcessor.process(activity, uafIntent("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Dereg\","
                + "\"appID\":\"https://127.0.0.1/facets\"},\"authenticators\":[{\"aaid\":\"ABCD#0001\",\"keyID\":\"a2V5\"}]}]"));
        Intent answer = new Intent();
        answer.putExtra("message", "{\"statusCode\":0}");
        // The ASM's answer is fed back directly as an activity result under the deregistration
        // request code with RESULT_OK. Its message carries statusCode 0 and no auth token extra.
        UAFProcessor.processResult(activity, ASMManager.ASMDeRegisterReqCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // errorCode is read as a short, and 0 is the success value expected.
        assertEquals(0, results.get(0).getData().getShort("errorCode"));
    }
}
