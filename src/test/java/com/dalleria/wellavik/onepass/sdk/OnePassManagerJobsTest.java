package com.dalleria.wellavik.onepass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;
import com.dalleria.wellavik.onepass.sdk.server.OnePassStandInServer;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.priretec.fido.uaf.metadata.MetadataStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** The OnePass jobs from new OnePassManager(context, handler) + setInitInfo to the Message the app's Handler gets. */
@RunWith(RobolectricTestRunner.class)
public class OnePassManagerJobsTest {
    private OnePassStandInServer server;
    private OnePassManager manager;
    private final List<Message> received = new ArrayList<>();
    private Context context;
    private Handler app;

    @Before
    public void setUp() throws Exception {
        server = new OnePassStandInServer(0, "0012#0020").start();
        context = RuntimeEnvironment.getApplication();
        app = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                received.add(copy);
            }
        };
        manager = new OnePassManager(context, app);
        manager.setInitInfo(server.baseUrl(), "site", "profile");
        OnePassManager.SetCheckSelfPermission(false);
    }

    @After
    public void tearDown() {
        server.stop();
        OnePassManager.SetCheckSelfPermission(true);
    }

    private Message awaitMessage() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("no Message reached the app", received.isEmpty());
        return received.remove(0);
    }

    private static int code(Message m) {
        return m.getData().getInt(OnePassManager.RESULT_CODE);
    }

    @Test
    public void requestChecksArgumentsBusyStateAndPermission() throws Exception {
        assertEquals(6028, manager.request("", 11));
        OnePassManager.SetCheckSelfPermission(true);
        assertEquals(1200, manager.request("TR-1", 11));
        assertEquals(6073, manager.request("TR-2", 12));
        Message m = awaitMessage();
        assertEquals(11, m.what);
        // the permission name is a hidden string: the check denies it
        assertEquals(6023, code(m));
    }

    @Test
    public void requestReachesTheServerWithoutItsTrId() throws Exception {
        assertEquals(1200, manager.request("TR-1", 21));
        Message m = awaitMessage();
        assertEquals(21, m.what);
        // the trId and the flow type share one hidden Bundle key: the server gets no trId (OPResultCode.NO_TR_ID)
        assertEquals(102, code(m));
    }

    @Test
    public void requestByQrUsesTheServerOfTheCode() throws Exception {
        assertEquals(6028, manager.requestByQR("not a OnePass code", 31));
        manager.setInitInfo("http://127.0.0.1:1", "site", "profile");
        assertEquals(1200, manager.requestByQR("{\"topsUrl\":\"" + server.baseUrl() + "\",\"request\":\"TR-9\"}", 31));
        Message m = awaitMessage();
        assertEquals(31, m.what);
        assertEquals(102, code(m));
    }

    @Test
    public void serviceTransactionsAndPlainDataEndAtTheServer() throws Exception {
        assertEquals(1200, manager.registration("SVC-1", "{}", 41));
        assertEquals(102, code(awaitMessage()));
        assertEquals(1200, manager.getPlainData("TR-1", 42));
        assertEquals(102, code(awaitMessage()));
        assertEquals(1200, manager.getTransactionContent("SVC-1", 43));
        Message m = awaitMessage();
        assertEquals(43, m.what);
        assertEquals(102, code(m));
    }

    @Test
    public void serviceRequestWithoutRequestTypeSendsNothing() throws Exception {
        // a session of flow type 6 (the service and token transactions) whose intent names no request type
        Intent request = new Intent();
        request.putExtra(Pkcs7Signer.decode(""), 6);
        new OnePassMainActivity().start(request, context);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }

    @Test
    public void tokenJobs() throws Exception {
        assertEquals(6042, manager.checkToken("alice"));
        assertEquals(6049, manager.saveTokenByteArray("alice", new byte[240], 51));
        assertEquals(1200, manager.saveToken("alice", "s3cret", 51));
        Message m = awaitMessage();
        assertEquals(51, m.what);
        assertEquals(102, code(m));
        // the save job never reached the server's token command, so nothing was kept
        assertEquals(6042, manager.checkToken("alice"));
        assertEquals(6042, manager.getToken("alice", 52));
    }

    @Test
    public void uafJobsAskForTheRegistrationOfTheUserAndDevice() throws Exception {
        ServerConfig.setBaseUrl(server.baseUrl());
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x00})};
        String device = DataManager.getDeviceId(context);
        // the job list's Auth and Dereg jobs as dispatchJob starts them: the server has no registration of this user here
        new OPAuthentication(context, "alice", device, app).startRequest(new InfoJob());
        assertEquals(1404, awaitMessage().getData().getInt("RESULT"));
        new DeregistrationOperation(context, "alice", device, app).execute(new InfoJob());
        assertEquals(1404, awaitMessage().getData().getInt("RESULT"));
    }

    /** ASM data in the authenticator's result that doesn't parse ends the authentication with an error, not silence. */
    @Test
    public void unreadableAsmDataEndsTheAuthenticationWithAnError() throws Exception {
        OPAuthentication op = new OPAuthentication(context, "alice", "device-1", app);
        op.infoJob = new InfoJob();
        Bundle result = new Bundle();
        result.putString("UAFIntentType", "UAF_OPERATION_RESULT");
        result.putString("message", "{\"uafProtocolMessage\":\"[]\"}");
        result.putString(MetadataStatement.xorDecode(""), "[]");

        op.handleActivityResult(3502, Activity.RESULT_OK, result);

        assertEquals(6020, awaitMessage().getData().getInt("RESULT"));
    }

    @Test
    public void deviceJobs() throws Exception {
        assertEquals(6028, manager.isSupportedDevice(new String[0], 61));
        // the ASM's database name is a hidden string: the local authenticators can't be listed (6039), none is supported
        assertEquals(1200, manager.isSupportedDevice(new String[]{"FFFF#FFFF"}, 61));
        Message m = awaitMessage();
        assertEquals(61, m.what);
        assertEquals(6039, code(m));
        assertFalse(m.getData().getBoolean(OnePassManager.RESULT_ISSUPPORTEDDEVICE));
        assertEquals(0, m.getData().getInt(OnePassManager.RESULT_ALLOWEDCOUNT));

        // the device info update goes to the server of the last session (or to the address given to the static form)
        manager.request("TR-1", 62);
        awaitMessage();
        manager.updateDeviceInfo(63);
        m = awaitMessage();
        assertEquals(63, m.what);
        // the command argument is hidden; the body's own command (deviceInfoReg) reaches the server
        assertEquals(1200, code(m));
        OnePassManager.UpdateDeviceInfo(context, app, 64, server.baseUrl());
        m = awaitMessage();
        assertEquals(64, m.what);
        assertEquals(1200, code(m));

        String id = OnePassManager.GetDeviceID(context);
        assertNotNull(id);
        assertEquals(id, OnePassManager.GetDeviceID(context));
        // the base64url encoder's charset name is a hidden string: the challenge stops there
        AssertionError stop = assertThrows(AssertionError.class, () -> OnePassManager.makeSvcTrChallenge("SVC-7"));
        assertTrue(stop.getCause() instanceof UnsupportedEncodingException);
    }
}
