/*
 * Dispatches the manager's requests. For 10000 and 10001 it first registers a pending request with
 * the manager to get the response key. It then stores the user name, points the server config at
 * manager.topsUrl, and starts a new session that replaces manager.session. For 10002 it asks every
 * authenticator the ASMs report and answers at once through the manager's response handler, with
 * no session.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;
import com.dalleria.wellavik.onepass.sdk.structs.LogTexts;
import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OnePassManager's internal handler: 10000 (request/QR/push/plain data) and 10001 (service and token
 * transactions) start one OnePassMainActivity session; 10002 answers isSupportedDevice from the local ASMs.
 * The Bundle and Intent extra names are hidden strings (decoded as is): every one of them is the same name,
 * so only the last value put stands; the response key goes last so that the result can reach the app.
 */
class MessageHandler extends OPHandler {
    private static final String TAG = "OPMessageHandler";
    private final OnePassManager manager;

    MessageHandler(OnePassManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // WHAT is the caller's request code, separate from msg.what, which picks the action; it is
        // handed to registerPendingRequest or to the supported-device answer.
        int what = data.getInt("WHAT");
        switch (msg.what) {
            case 10000:
                // When the flow type is missing it defaults to -1.
                startSession(data.getString(AuthPubKey.decodeString("")), data.getInt(SendUAFResponse.xorDecode(""), -1),
                        manager.registerPendingRequest(what, null));
                break;
            case 10001:
                // Token and service transactions always use flow type 6 and no transaction id, so
                // the stored user name becomes null.
                startSession(null, 6, manager.registerPendingRequest(what, data.getString(SendUAFResponse.xorDecode(""))));
                break;
            case 10002:
                answerSupportedDevice(data.getStringArray(SendUAFResponse.xorDecode("")), what);
                break;
            default:
                OnePassLogger.w(TAG, "handleMessage", "unknown message " + msg.what);
        }
    }

    private void startSession(String trId, int flowType, String responseKey) {
        // Both setters write shared static configuration, so starting a session changes these
        // values for any session still running.
        DataManager.setUserName(trId);
        ServerConfig.setBaseUrl(manager.topsUrl);
        Intent intent = new Intent();
        intent.putExtra(Pkcs7Signer.decode(""), flowType);
        intent.putExtra(LogTexts.decode(""), manager.plainDataVisible);
        intent.putExtra(Pkcs7Signer.decode(""), manager.plainDataCharset);
        intent.putExtra(LogTexts.decode(""), responseKey);
        // Any earlier session is only dropped from manager.session; nothing here stops it.
        manager.session = new OnePassMainActivity();
        manager.session.start(intent, manager.context);
    }

    private void answerSupportedDevice(String[] aaids, int what) {
        Bundle result = new Bundle();
        List<String> supported = new ArrayList<>();
        try {
            ASMManager.initialize(manager.context);
            AuthenticatorInfo[] infos = ASMManager.getAllAuthenticatorInfos();
            // If either array is null, supported stays empty. The answer is then "not supported"
            // with count 0, but code 1200.
            if (infos != null && aaids != null) {
                List<String> wanted = Arrays.asList(aaids);
                for (AuthenticatorInfo info : infos) {
                    // An AAID reported by several authenticators counts once. For example, wanted
                    // {A,B} and infos A, A, C give supported [A] and count 1.
                    if (info != null && wanted.contains(info.getAaid()) && !supported.contains(info.getAaid())) {
                        supported.add(info.getAaid());
                    }
                }
            }
            result.putInt(OnePassManager.RESULT_CODE, 1200);
        } catch (Exception e) {
            // On failure, the supported fields below are still filled from whatever was gathered
            // before the exception.
            result.putInt(OnePassManager.RESULT_CODE, 6039);
            result.putString(OnePassManager.RESULT_MSG, e.getMessage());
        }
        result.putBoolean(OnePassManager.RESULT_ISSUPPORTEDDEVICE, !supported.isEmpty());
        result.putStringArray(OnePassManager.RESULT_SUPPORTEDAAIDS, supported.toArray(new String[0]));
        result.putInt(OnePassManager.RESULT_ALLOWEDCOUNT, supported.size());
        // The busy flag is cleared here, before the answer is sent, because this request ends
        // without a session.
        OnePassManager.setBusy(false);
        ServerResultBundle.send(manager.responseHandler, what, result);
    }
}
