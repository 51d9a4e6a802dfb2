/*
 * Turns an OpenSettings ASM request into an authenticator command, runs it through AuthSettings
 * and sends the resulting status back to the client as JSON. handleMessage starts the work on
 * message 1. openSettings encodes the command, calls AuthSettings with the context set through
 * setContext, and maps the reply status to an ASM code.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.command.OpenSettingsCmdResp;
import com.dalleria.oms.auth.command.OpenSettingsCommand;
import com.dalleria.oms.auth.command2.AuthSettings;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

/**
 * OpenSettings 요청을 처리하는 클래스: OpenSettingsCommand → AuthSettings.openSettings → ASM 응답.
 */
public class ASMOpenSettingsHandler extends Handler {
    private final ASMProcessorActivity m_activity;
    private final String m_strRequest;
    private final AuthenticatorDbHelper m_asmDbHelper;
    private Context m_context;

    public ASMOpenSettingsHandler(ASMProcessorActivity activity, String requestMessage, AuthenticatorDbHelper asmDbHelper) {
        m_activity = activity;
        m_strRequest = requestMessage;
        m_asmDbHelper = asmDbHelper;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    /**
     * Replies once per what == 1 message with RESULT_OK; success or failure is carried only in the
     * status code of the JSON.
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what != 1) {
            return;
        }
        ASMResponse response = new ASMResponse();
        response.setStatusCode(openSettings());
        Bundle bundle = new Bundle();
        bundle.putString("message", response.toJson());
        m_activity.responseToFidoClient(bundle, Activity.RESULT_OK);
    }

    /** @return ASM status code (0 = success, authenticator errors negated as by the other handlers) */
    short openSettings() {
        try {
            ASMRequest request = ASMRequest.parse(m_strRequest);
            OpenSettingsCommand command = new OpenSettingsCommand();
            // The authenticator index is narrowed from short to byte, so values above 127 wrap:
            // 300 becomes 44 and 200 becomes -56.
            command.setValue((byte) request.getAuthenticatorIndex().shortValue());
            // m_context is whatever setContext last stored, or null if it was never called.
            byte[] respTLV = new AuthSettings().openSettings(m_context, command.encode());
            short status = OpenSettingsCmdResp.parse(respTLV).getStatus();
            // Negating maps a reply status of 3 to -3 and leaves 0 as 0.
            return (short) (-1 * status);
        } catch (Exception e) {
            // Parse, encode and command failures all collapse into status 1.
            return 1;
        }
    }
}
