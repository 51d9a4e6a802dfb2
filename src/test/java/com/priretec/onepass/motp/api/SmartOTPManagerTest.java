/*
 * Exercises SmartOTPManager against a local OtpServerStub. setUp calls init with the stub's URL,
 * site and service before each test, and tearDown stops the stub afterwards. Server calls answer
 * asynchronously through a Handler on the main looper, so the await helper sends one request and
 * then sleeps and idles the looper until a reply arrives. The tests cover the site info and issue
 * requests, the register, OTP and delete path of a stored service, OTP generation from a given
 * seed, and Sha1Digest.digestInto.
 */
package com.priretec.onepass.motp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priretec.onepass.motp.TimeOtpGenerator;
import com.priretec.onepass.motp.crypto.Sha1Digest;
import com.priretec.onepass.motp.data.OTPInitInfo;
import com.priretec.onepass.motp.data.SiteInfoList;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;
import com.priretec.onepass.motp.stub.OtpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SmartOTPManagerTest {
    private OtpServerStub server;
    private SmartOTPManager manager;

    @Before
    public void setUp() throws Exception {
        server = new OtpServerStub();
        Context ctx = RuntimeEnvironment.getApplication();
        // Every test takes the manager from getInstance, so init runs again here to point it at
        // this test's new stub.
        manager = SmartOTPManager.getInstance();
        manager.init(new OTPInitInfo.Builder().setSiteId("site1").setSvcId("svc1")
                .setContext(ctx).setTopsURL(server.url()).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends one request and waits (at most 10 s) for the reply posted to the main looper. */
    private Message await(Request r) throws Exception {
        // The one-element array lets the anonymous Handler store the reply where the enclosing
        // method can read it. Message.obtain copies the message because the looper recycles the
        // original after dispatch.
        final Message[] got = {null};
        r.send(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        });
        // Allows at most 501 rounds of a 20 ms sleep plus a main-looper idle, about 10 s, before
        // failing.
        for (int i = 0; got[0] == null; i++) {
            if (i > 500) fail("no reply");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    /**
     * Wraps one manager call so that await can hand it the Handler that collects the reply.
     */
    private abstract static class Request {
        abstract void send(Handler h) throws Exception;
    }

    @Test
    public void serviceIsIssuedFromTheServerAndWrongCodesAreRefused() throws Exception {
        // addService returns the issue code the stub will accept for svc1, a service named Bank
        // with an OTP length of 6.
        String code = server.addService("svc1", "Bank", 6, 90);
        Message site = await(new Request() {
            void send(Handler h) throws Exception { manager.requestSiteInfo(h); }
        });
        // what 0 is the value expected for a site info reply, whose obj is the JSON text parsed by
        // SiteInfoList.fromJSON.
        assertEquals(0, site.what);
        SiteInfoList list = SiteInfoList.fromJSON((String) site.obj);
        assertEquals("Bank", list.getSvcInfo("svc1").getSvcNm());
        assertEquals(6, list.getSvcInfo("svc1").getOtpPolicyInfo().getOtpLength());

        Message bad = await(new Request() {
            // An empty issue code is expected to be refused with resultCode 9001 in the JSON
            // reply.
            void send(Handler h) throws Exception { manager.requestIssue("svc1", "", h); }
        });
        assertEquals("9001", JsonParser.parseString((String) bad.obj).getAsJsonObject().get("resultCode").getAsString());

        Message ok = await(new Request() {
            void send(Handler h) throws Exception { manager.requestIssue("svc1", code, h); }
        });
        JsonObject reply = JsonParser.parseString((String) ok.obj).getAsJsonObject();
        assertEquals("0000", reply.get("resultCode").getAsString());
        // The reply carries the seed as base64. Decoded, it must equal the bytes the stub recorded
        // as issued for svc1.
        byte[] seed = Base64.getDecoder().decode(reply.get("seed").getAsString());
        assertArrayEquals(server.issuedSeed("svc1"), seed);
    }

    /**
     * Register, OTP and delete of a stored service, as far as they run: the key store's table is made by hidden SQL
     * (EncryptKeyDbHelper) and the secret's cipher name is hidden, so storing it fails (973) and the OTP stops (957).
     */
    @Test
    public void storedServiceOtpStopsAtTheHiddenKeyStore() throws Exception {
        try {
            // registerService is expected to throw; reaching fail() would mean it returned
            // normally.
            manager.registerService("svc1", new byte[20]);
            fail();
        } catch (SmartOTPException e) {
            assertEquals(SmartOTPError.ERROR_DB_EXCEPTION, e.getCode());
        }
        // After the failed registration, svc1 is not registered, and an OTP request for it throws
        // with code 957.
        assertFalse(manager.isRegisteredService("svc1"));
        try {
            manager.generateOtp("svc1", 6);
            fail();
        } catch (SmartOTPException e) {
            assertEquals(957, e.getCode());
        }
        // deleteService is called for a service that was never stored and must not throw. The list
        // of registered services then has length 0.
        manager.deleteService("svc1");
        assertEquals(0, manager.getRegisteredServices().length);
    }

    /** The OTP math for a given seed stops at OtpCrypto's empty DIGIT_MODULI table: error 997, no endless pad loop. */
    @Test
    public void otpFromSeedStopsAtTheEmptyModuliTable() {
        try {
            // The arguments are a 20-byte seed, an empty string and 6 digits. The call is expected
            // to throw with code 997 and a non-null message rather than return.
            new TimeOtpGenerator().generateOtpWithKey(new byte[20], "", 6);
            fail();
        } catch (SmartOTPException e) {
            assertEquals(997, e.getCode());
            assertNotNull(e.getMessage());
        }
    }

    /** digestInto hashes its input into the 20-byte output and leaves the input as it was. */
    @Test
    public void sha1DigestIntoHashesTheInputIntoTheOutput() throws Exception {
        byte[] in = "abc".getBytes("UTF-8");
        byte[] out = new byte[20];
        new Sha1Digest().digestInto(in, out);
        // The JDK's SHA-1 of the same input serves as the reference for the bytes written into
        // out.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("abc".getBytes("UTF-8")), out);
        // The input is compared again afterwards to show that digestInto did not overwrite it.
        assertArrayEquals("abc".getBytes("UTF-8"), in);
    }
}
