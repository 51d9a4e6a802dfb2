package com.dalleria.oms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.command.AuthenticateRequest;
import com.dalleria.oms.asm.command.DeregisterRequest;
import com.dalleria.oms.asm.command.RegisterRequest;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsmRequestsTest {

    /** GetInfo through process(): the ASM database's file name is a hidden string (""), so getDatabasePath("") stops it. */
    @Test(expected = StringIndexOutOfBoundsException.class)
    public void getInfoThroughProcessStopsAtHiddenDatabaseName() {
        Context ctx = RuntimeEnvironment.getApplication();
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()));
        Bundle bundle = new Bundle();
        bundle.putString("message", "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");
        asm.process(bundle, 1, ctx);
    }

    /** Register, Authenticate and Deregister requests are read from the client's JSON field names. */
    @Test
    public void requestsAreParsedFromTheirJson() throws Exception {
        RegisterRequest reg = RegisterRequest.d("{\"requestType\":\"Register\",\"authenticatorIndex\":2,"
                + "\"args\":{\"appID\":\"https://rp\",\"username\":\"alice\",\"finalChallenge\":\"fc\",\"attestationType\":15879}}");
        assertEquals(Short.valueOf((short) 2), reg.getAuthenticatorIndex());
        assertEquals("https://rp", reg.getArgs().getAppId());
        assertEquals("alice", reg.getArgs().getUserName());
        assertEquals("fc", reg.getArgs().getFinalChallenge());
        assertEquals(15879, reg.getArgs().getAttestationType());

        AuthenticateRequest auth = AuthenticateRequest.parse("{\"requestType\":\"Authenticate\",\"authenticatorIndex\":1,"
                + "\"args\":{\"appID\":\"https://rp\",\"finalChallenge\":\"fc\",\"keyIDs\":[\"k1\",\"k2\"]}}");
        assertArrayEquals(new String[]{"k1", "k2"}, auth.getArgs().getKeyIDs());
        assertNull(auth.getArgs().getTransaction());

        DeregisterRequest dereg = DeregisterRequest.parse("{\"requestType\":\"Deregister\",\"authenticatorIndex\":1,"
                + "\"args\":{\"appID\":\"https://rp\",\"keyID\":\"k1\"}}");
        assertEquals("k1", dereg.getDeregisterIn().getKeyID());
        assertEquals("https://rp", dereg.getDeregisterIn().getAppID());
    }

    /** Key IDs and assertions travel base64url without padding; the ASM's decoder must read them. */
    @Test
    public void base64UrlDecoderReadsUnpaddedUrlAlphabet() {
        assertArrayEquals(new byte[]{(byte) 0xfb, (byte) 0xff, 0x01}, Base64URLHelper.decode("-_8B"));
        assertArrayEquals("ab".getBytes(), Base64URLHelper.decode("YWI"));
    }

    /** The device UUID made from the Android ID on the first call is the one later calls read back. */
    @Test
    public void deviceUuidIsTheSameOnEveryCall() {
        Context ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), "", "a1b2c3d4e5f60718");

        assertEquals(ASMUtility.getDeviceUUID(ctx), ASMUtility.getDeviceUUID(ctx));
    }

    /** A device UUID kept in an older form that is not a UUID still gives a device id, the same on the next call. */
    @Test
    public void deviceIdIsMadeWhenTheStoredUuidDoesNotParse() {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("onepass_sdk_androidid", "a1b2c3d4e5f60718").commit();

        assertArrayEquals(ASMUtility.getDeviceID(ctx), ASMUtility.getDeviceID(ctx));
    }

    /** A handler that finished normally answers the client with the success status 0. */
    @Test
    public void normalResponseCarriesTheSuccessStatus() throws Exception {
        final List<Message> answers = new ArrayList<Message>();
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        });
        asm.returnNormalResponse();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertEquals(0, ASMResponse.parse(answers.get(0).getData().getString("message")).getStatusCode());
    }
}
