/*
 * Takes a request bundle whose "message" entry is a JSON request, gets both database helpers and
 * the crypto provider ready, installs default authenticator data the first time, and hands the
 * request to a handler object picked by the parsed request type. The handler calls back into the
 * public methods here to show username and transaction dialogs and to send its final response.
 * Dialog buttons and the result receiver post messages to that handler. State shared across the
 * flow is m_context, m_handler, m_requestCode and the static allowed list.
 * setFidoClientResponseHandler must be called before process, because responseToFidoClient posts
 * to that handler once and then clears it.
 */
package com.priretec.fido.sw.asm.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.fido.support.text.FidoStrings;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetInfoHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMOpenSettingsHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.common.AsmStrings;
import com.dalleria.oms.asm.enroll.DeviceEnroller;
import com.dalleria.oms.asm.enroll.LocalAuthManager;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.utility.crypto.CryptoStrings;
import com.dalleria.oms.auth.utility.AuthStrings;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Not an Android Activity itself; it is driven by a caller that passes in a Context and a response
 * Handler.
 */
public class ASMProcessorActivity {

    /**
     * Tag passed as the first argument of every log call in this class.
     */
    private static final String CLASS_NAME = "ASMProcessorActivity";

    /**
     * Set by process, getInfo or setContext and cleared by release, so after a response is sent
     * the dialog methods and getResourceId need setContext first.
     */
    private Context m_context;

    /**
     * Stays -1 until process stores the caller's request code, which becomes the what field of the
     * response message.
     */
    private int m_requestCode = -1;
    /**
     * Receives the single response message; responseToFidoClient nulls it after sending, so it
     * must be set again before the next request's response.
     */
    private Handler m_handlerFidoClientResponse = null;

    String m_requestType;

    /**
     * The current request's handler; dialog buttons and the result receiver post to it, and
     * release drops it once a response goes out.
     */
    Handler m_handler;

    /**
     * Static, so it is shared by all instances and overwritten by each process or getInfo call; it
     * can be null.
     */
    public static String[] ALLOWED_AAID_LIST;

    /**
     * Both helpers come from getInstance in initASM; other methods assume that has already run.
     */
    AuthenticatorDbHelper m_asmDbHelper;
    AuthDbHelper m_authDbHelper;

    /**
     * Result code that the result receiver forwards to the current handler; any other code is only
     * logged.
     */
    public static int DIALOG_RESULT = 100;

    /**
     * Index of the chosen username, reset to 0 to match the item that is preselected when the
     * dialog opens.
     */
    private int m_selected_UserName;

    /**
     * Shared by both confirm dialogs so their button listeners can dismiss whichever one was
     * opened last.
     */
    private Dialog m_dlg_confirm_tc;
    private TextView m_txt_tc;
    private ImageView m_image_tc;

    /**
     * Decodes the whole byte array at full size and wraps it for the given resources; if
     * BitmapFactory cannot decode the bytes it returns null and the drawable wraps a null bitmap.
     */
    public static BitmapDrawable toBitmapDrawable(Resources resource, byte[] encodedBytes) {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
        // A sample size of 1 keeps every pixel; a value of 2 would halve both width and height,
        // for example 800x600 would become 400x300.
        final int reducedRatio = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = reducedRatio;

        Bitmap bitmap = BitmapFactory.decodeByteArray(encodedBytes, 0, encodedBytes.length, options);

        BitmapDrawable drawable = new BitmapDrawable(resource, bitmap);

        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        return drawable;
    }

    /**
     * Only logs; no state is set up, so process or getInfo must run before the other methods.
     */
    public ASMProcessorActivity() {
        OnePassLogger.d(CLASS_NAME, "ASMProcessorActivity", FidoStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, "ASMProcessorActivity", AuthStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, "ASMProcessorActivity", FidoStrings.decode(""));
        OnePassLogger.d(CLASS_NAME, "ASMProcessorActivity", AuthStrings.decode(""));
    }

    /**
     * Returns null both when ASMRequest.parse throws and when it returns null, so callers see one
     * null case for any unusable message.
     */
    private String getRequestType(String fidoMessage) {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + fidoMessage);

        String requestType = null;
        ASMRequest request = null;
        try {
            request = ASMRequest.parse(fidoMessage);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

            return null;
        }

        if (request == null) {
            OnePassLogger.w(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
            OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

            return null;
        }

        requestType = request.getRequestType();

        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

        return requestType;
    }

    /**
     * Reads "message" and the optional "additionalinfo" JSON from the bundle, then picks the
     * handler by comparing the type without regard to case, so "register" and "Register" both
     * match.
     */
    private void dispatchRequest(Bundle bundle) {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

        String message = bundle.getString("message");
        String requestType = getRequestType(message);

        // Stays null when the key is absent, and the handlers that start stages receive that null.
        AdditionalInfoContext additionalInfo = null;
        if (bundle.getString("additionalinfo") != null)
            additionalInfo = AdditionalInfoContext.fromJSON(bundle.getString("additionalinfo"));

        // A missing or unparsable message ends here with the status 1 error response instead of
        // reaching any handler.
        if (requestType == null) {
            OnePassLogger.e(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
            returnErrorResponse();

            OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

            return;
        }

        if (requestType.equalsIgnoreCase("GetInfo")) {
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + message);
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

            // Unlike the other branches, this handler is built with the context instead of this
            // object and gets this object through setActivity.
            m_handler = new ASMGetInfoHandler(m_context, message, m_asmDbHelper);

            ASMGetInfoHandler handler = (ASMGetInfoHandler) m_handler;
            handler.setActivity(this);
            // Sending message 1 queues the work on the handler, so it runs after dispatchRequest
            // has returned.
            handler.sendEmptyMessage(1);
        }
        else if (requestType.equalsIgnoreCase("Register")) {
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + message);
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

            m_handler = new ASMRegisterHandler(this, message, m_asmDbHelper, m_authDbHelper);

            ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
            handler.setContext(m_context);
            handler.setAdditionalInfo(additionalInfo);
            // Register, Authenticate and Deregister start with startStage after the context and
            // additional info are set; the result receiver later resumes them using
            // getCurrentStage.
            handler.startStage();
        }
        else if (requestType.equalsIgnoreCase("Authenticate")) {
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + message);
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

            m_handler = new ASMAuthenticateHandler(this, message, m_asmDbHelper, m_authDbHelper);

            ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
            handler.setContext(m_context);
            handler.setAdditionalInfo(additionalInfo);
            handler.startStage();
        }
        else if (requestType.equalsIgnoreCase("Deregister")) {
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + message);
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

            m_handler = new ASMDeregisterHandler(this, message, m_asmDbHelper, m_authDbHelper);

            ASMDeregisterHandler handler = (ASMDeregisterHandler) m_handler;
            handler.setContext(m_context);
            handler.setAdditionalInfo(additionalInfo);
            handler.startStage();
        }
        else if (requestType.equalsIgnoreCase("GetRegistrations")) {
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + message);
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

            m_handler = new ASMGetRegistrationsHandler(this, message, m_asmDbHelper);

            ASMGetRegistrationsHandler handler = (ASMGetRegistrationsHandler) m_handler;
            handler.setContext(m_context);
            handler.sendEmptyMessage(1);
        }
        else if (requestType.equalsIgnoreCase("OpenSettings")) {
            OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + message);

            m_handler = new ASMOpenSettingsHandler(this, message, m_asmDbHelper);

            ASMOpenSettingsHandler handler = (ASMOpenSettingsHandler) m_handler;
            handler.setContext(m_context);
            handler.sendEmptyMessage(1);

        } else {
            // An unknown type gets the same status 1 response as an unparsable message.
            returnErrorResponse();
        }

        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
    }

    /**
     * Reports success only when both singleton helpers are non-null; process answers a false
     * result with the status 251 response.
     */
    private boolean initASM() {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        boolean bInitDb = false;

        m_asmDbHelper = AuthenticatorDbHelper.getInstance(m_context);
        m_authDbHelper = AuthDbHelper.getInstance(m_context);

        if (m_asmDbHelper != null && m_authDbHelper != null) {
            bInitDb = true;
        }

        if (bInitDb) {
            OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

            return true;
        }
        else {
            OnePassLogger.w(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
            OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

            return false;
        }
    }

    /**
     * Any non-null result from loadAuthenticators counts as already installed, and the method
     * returns before enrolling anything.
     */
    private void installAuthenticatorIfNot(Context context) {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        if (m_authDbHelper.loadAuthenticators() != null) {
            OnePassLogger.i(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
            OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

            return;
        }

        // Runs on first use: local enrollment, then device registration, then the default records
        // and configs are written to the two databases.
        LocalAuthManager.enroll(context);
        DeviceEnroller.register(context);

        m_asmDbHelper.insertAllRecords();
        m_authDbHelper.insertDefaultConfigs();

        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
    }

    /**
     * Shows a single-choice list of the handles' usernames and reports the choice to the current
     * handler, which must be an ASMAuthenticateHandler because both buttons cast it.
     */
    public void openSelectUserNameDialog(UserNameKeyHandle[] userhandles) {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

        // Names keep the handles' order, so the chosen index maps straight back into userhandles.
        String[] usernames = new String[userhandles.length];
        for (int i = 0; i < userhandles.length; i++) {
            usernames[i] = new String(userhandles[i].getUserName());
        }

        m_selected_UserName = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);

        builder.setIcon(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        builder.setTitle(FidoStrings.decode(""));
        // Not cancelable, so the dialog closes only through its two buttons and the handler always
        // gets a what 11 message.
        builder.setCancelable(false);
        builder.setSingleChoiceItems(usernames, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With three handles, tapping the third gives which = 2, and OK then sends
                // usernameindex 2.
                m_selected_UserName = which;
            }
        });
        builder.setPositiveButton(AuthStrings.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                // obtainMessage sets m_handler as the message target; it is sent through the cast
                // reference, which is the same object.
                Message message = m_handler.obtainMessage();
                message.what = 11;

                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", true);
                bundle.putInt("usernameindex", m_selected_UserName);

                message.setData(bundle);

                handler.sendMessage(message);
            }
        });
        builder.setNegativeButton(FidoStrings.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message message = m_handler.obtainMessage();
                message.what = 11;

                Bundle bundle = new Bundle();
                // Cancel sends no index, only the usercancel flag, under the same what 11 used by
                // OK.
                bundle.putBoolean("usercancel", true);

                message.setData(bundle);

                handler.sendMessage(message);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
    }

    /**
     * Shows the transaction text in a custom dialog whose theme, title, layout and views are all
     * found by name; both buttons send what 6 with userconfirm true or false to the authenticate
     * handler and then dismiss.
     */
    public void openTransactionContentConfirmDialog(String tc_text) {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + tc_text);

        // getResourceId returns 0 when a name is not found, so these lookups depend on the
        // resources in the context's package.
        m_dlg_confirm_tc = new Dialog(m_context, getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        m_dlg_confirm_tc.setTitle(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        // Not cancelable, so the back key cannot close it without a what 6 reply reaching the
        // handler.
        m_dlg_confirm_tc.setCancelable(false);
        m_dlg_confirm_tc.setContentView(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));

        m_txt_tc = (TextView) m_dlg_confirm_tc.findViewById(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        m_txt_tc.setText(tc_text);

        Button btn_confirm = (Button) m_dlg_confirm_tc.findViewById(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message message = m_handler.obtainMessage();
                message.what = 6;

                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", true);

                message.setData(bundle);

                handler.sendMessage(message);

                // Dismissed after the message is posted; the handler handles it later on its own
                // queue.
                m_dlg_confirm_tc.dismiss();
            }
        });

        Button btn_cancel = (Button) m_dlg_confirm_tc.findViewById(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message message = m_handler.obtainMessage();
                message.what = 6;

                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", false);

                message.setData(bundle);

                handler.sendMessage(message);

                m_dlg_confirm_tc.dismiss();
            }
        });

        m_dlg_confirm_tc.show();

        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
    }

    /**
     * Same flow as the text confirm dialog, but the content is an image decoded with
     * toBitmapDrawable and made visible.
     */
    public void openTransactionImageConfirmDialog(byte[] image) {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
        m_dlg_confirm_tc = new Dialog(m_context, getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        m_dlg_confirm_tc.setTitle(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        m_dlg_confirm_tc.setCancelable(false);
        m_dlg_confirm_tc.setContentView(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));

        m_image_tc = (ImageView) m_dlg_confirm_tc.findViewById(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        m_image_tc.setImageDrawable(toBitmapDrawable(m_context.getResources(), image));
        // Set to VISIBLE explicitly, so the layout can keep this view hidden by default.
        m_image_tc.setVisibility(View.VISIBLE);

        Button btn_confirm = (Button) m_dlg_confirm_tc.findViewById(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message message = m_handler.obtainMessage();
                message.what = 6;

                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", true);

                message.setData(bundle);

                handler.sendMessage(message);

                m_dlg_confirm_tc.dismiss();
            }
        });

        Button btn_cancel = (Button) m_dlg_confirm_tc.findViewById(getResourceId(FidoStrings.decode(""), AuthStrings.decode("")));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message message = m_handler.obtainMessage();
                message.what = 6;

                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", false);

                message.setData(bundle);

                handler.sendMessage(message);

                m_dlg_confirm_tc.dismiss();
            }
        });

        m_dlg_confirm_tc.show();
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
    }

    /**
     * Looks the name up under the given type in the context's own package; getIdentifier returns 0
     * when nothing matches, and m_context must not be null.
     */
    public int getResourceId(String resourceType, String resourceName) {
        return m_context.getResources().getIdentifier(resourceName, resourceType, m_context.getPackageName());
    }

    /**
     * Sends a response with status 1; all four response builders pass -1 as the result code, so
     * the status inside the JSON is what tells outcomes apart.
     */
    private void returnErrorResponse() {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        ASMResponse authashResp = new ASMResponse();
        authashResp.setStatusCode((short) 1);
        String responseMessage = authashResp.toJson();

        Intent response = new Intent();
        response.putExtra("message", responseMessage);

        Bundle bundle = new Bundle();
        bundle.putString("message", responseMessage);

        // The JSON goes under "message", the same key dispatchRequest reads from the request
        // bundle.
        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
    }

    /**
     * Same as the status 1 error response, but the handler chooses the status code.
     */
    private void returnErrorResponse(short code) {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + code);

        ASMResponse authashResp = new ASMResponse();
        authashResp.setStatusCode(code);
        String responseMessage = authashResp.toJson();

        Intent response = new Intent();
        response.putExtra("message", responseMessage);

        Bundle bundle = new Bundle();
        bundle.putString("message", responseMessage);

        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
    }

    /**
     * Sent by process when initASM cannot get both database helpers.
     */
    private void returnDBErrorResponse() {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        ASMResponse authashResp = new ASMResponse();
        authashResp.setStatusCode((short) 251);
        String responseMessage = authashResp.toJson();

        Intent response = new Intent();
        response.putExtra("message", responseMessage);

        Bundle bundle = new Bundle();
        bundle.putString("message", responseMessage);

        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
    }


    /**
     * Public wrappers so handlers holding this object can reach the private error builders.
     */
    public void returnErrorResponseFromHelper(){
        returnErrorResponse();
    }

    public void returnErrorResponseFromHelper(short code){
        returnErrorResponse(code);
    }

    /**
     * Sends a response with status 0 through the same path as the errors, which also releases the
     * current handler.
     */
    public void returnNormalResponse() {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        ASMResponse authashResp = new ASMResponse();
        authashResp.setStatusCode((short) 0);
        String responseMessage = authashResp.toJson();

        Intent response = new Intent();
        response.putExtra("message", responseMessage);

        Bundle bundle = new Bundle();
        bundle.putString("message", responseMessage);

        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
    }

    /**
     * Releases the current handler by type; GetRegistrations and OpenSettings handlers are dropped
     * without a release call, and the context is cleared as well.
     */
    private void release() {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        if (m_handler != null) {
            if (m_handler instanceof ASMRegisterHandler) {
                ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                handler.release();
            } else if (m_handler instanceof ASMAuthenticateHandler) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                handler.release();
            } else if (m_handler instanceof ASMDeregisterHandler) {
                ASMDeregisterHandler handler = (ASMDeregisterHandler) m_handler;
                handler.release();
            } else if (m_handler instanceof ASMGetInfoHandler) {
                ASMGetInfoHandler handler = (ASMGetInfoHandler) m_handler;
                handler.release();
            }
        }
        m_handler = null;
        m_context = null;

        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
    }

    /**
     * Answers synchronously with the handler's result Intent instead of posting to the response
     * handler; the allowed list is cleared when the request has no such extra.
     */
    public Intent getInfo(Context context, Intent fidoRequest) {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

        if (fidoRequest.hasExtra(FidoStrings.decode("")))
            ALLOWED_AAID_LIST = fidoRequest.getStringArrayExtra(AuthStrings.decode(""));
        else
            ALLOWED_AAID_LIST = null;

        m_context = context;

        // The boolean result is not checked here, unlike in process.
        initASM();

        String message = fidoRequest.getStringExtra("message");

        ASMGetInfoHandler handler = new ASMGetInfoHandler(context, message, m_asmDbHelper);

        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

        return handler.getInfo();
    }

    /**
     * Also synchronous, and it uses m_asmDbHelper as left by an earlier process or getInfo on this
     * instance.
     */
    public Intent getRegistrations(Context context, Intent fidoRequest) {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        String message = fidoRequest.getStringExtra("message");
        ASMGetRegistrationsHandler handler = new ASMGetRegistrationsHandler(this, message, m_asmDbHelper);
        handler.setContext(context);
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
        return handler.getRegistrations(fidoRequest);
    }

    /**
     * Main entry for queued requests; the response arrives later through responseToFidoClient with
     * what set to requestCode.
     */
    public void process(Bundle bundle, int requestCode, Context context) {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode("") + requestCode);

        // Bundle.getStringArray returns null when the key is missing, so the list is cleared in
        // that case.
        ALLOWED_AAID_LIST = bundle.getStringArray(AuthStrings.decode(""));
        m_requestCode = requestCode;

        m_context = context;

        // The provider is registered before initASM, so it is in place before any handler starts.
        checkBouncyCastleProvider();

        // The helpers must exist before installAuthenticatorIfNot uses them, which is why
        // initialization comes first.
        boolean ret = initASM();
        if (ret == true) {
            installAuthenticatorIfNot(m_context);
            dispatchRequest(bundle);
        } else
            returnDBErrorResponse();

        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
    }

    public void setContext(Context context) {
        m_context = context;
    }

    public void setFidoClientResponseHandler(Handler fidoClientResponseHandler) {
        m_handlerFidoClientResponse = fidoClientResponseHandler;
    }

    /**
     * Adds a BouncyCastleProvider instance when the lookup by name returns null;
     * Security.addProvider places it after the providers already installed.
     */
    private void checkBouncyCastleProvider() {
        OnePassLogger.d(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));

        boolean notSupported = Security.getProvider("") == null;
        if (notSupported) {
            OnePassLogger.i(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
            Security.addProvider(new BouncyCastleProvider());
        }

        OnePassLogger.i(CLASS_NAME, AuthStrings.decode(""), FidoStrings.decode(""));
    }

    /**
     * Releases the handler and context first, then adds resultCode to the caller's bundle and
     * posts it with what set to m_requestCode; for example process with requestCode 7 yields what
     * 7 and resultCode -1.
     */
    public void responseToFidoClient(Bundle bundle, int procResult) {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + bundle);
        OnePassLogger.i(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode("") + procResult);

        release();

        Message message = new Message();
        // This changes the caller's bundle, so the response message carries the result code
        // alongside "message".
        bundle.putInt("resultCode", procResult);
        message.setData(bundle);

        message.what = m_requestCode;
        m_handlerFidoClientResponse.sendMessage(message);

        // Cleared after one send, so each setFidoClientResponseHandler call covers exactly one
        // response.
        m_handlerFidoClientResponse = null;

        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));
    }

    public ResultReceiver getResultReceiver() {
        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

        // Round-trip the receiver through a Parcel so a plain, parcelable copy is handed out
        Parcel parcel = Parcel.obtain();
        // The parceled copy routes any send back to onReceiveResult of the field below.
        resultReceiver.writeToParcel(parcel, 0);
        // Reading starts again from the beginning, otherwise createFromParcel would read past the
        // data just written.
        parcel.setDataPosition(0);

        ResultReceiver receiver = ResultReceiver.CREATOR.createFromParcel(parcel);

        // Recycled only after the copy is built, because the copy is read from this parcel.
        parcel.recycle();

        OnePassLogger.d(CLASS_NAME, FidoStrings.decode(""), AuthStrings.decode(""));

        return receiver;
    }

    public void setOnePassMainResponseHandler(Handler handler) {
    }

    /**
     * Built with a null Handler, so onReceiveResult runs directly on the thread that calls send.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            OnePassLogger.d(CLASS_NAME, AsmStrings.decode(""), CryptoStrings.decode(""));
            OnePassLogger.i(CLASS_NAME, AsmStrings.decode(""), CryptoStrings.decode("") + resultCode);
            OnePassLogger.i(CLASS_NAME, AsmStrings.decode(""), CryptoStrings.decode("") + resultData);

            // Only DIALOG_RESULT is forwarded; any other result code is just logged.
            if (resultCode == DIALOG_RESULT) {
                Message message = Message.obtain();

                // what is set to the handler's current stage so it can resume there; for other
                // handler types it stays 0.
                if (m_handler instanceof ASMRegisterHandler) {
                    message.what = ((ASMRegisterHandler) m_handler).getCurrentStage();
                } else if (m_handler instanceof ASMAuthenticateHandler) {
                    message.what = ((ASMAuthenticateHandler) m_handler).getCurrentStage();
                } else if (m_handler instanceof ASMDeregisterHandler) {
                    message.what = ((ASMDeregisterHandler) m_handler).getCurrentStage();
                }

                // The handler gets the inner "data" bundle, not the whole result bundle.
                message.setData(resultData.getBundle("data"));

                // After release m_handler is null, so a late dialog result is logged and dropped.
                if (m_handler != null) {
                    m_handler.sendMessage(message);
                } else {
                    OnePassLogger.d(CLASS_NAME, AsmStrings.decode(""), CryptoStrings.decode(""));
                }
            }

            OnePassLogger.d(CLASS_NAME, AsmStrings.decode(""), CryptoStrings.decode(""));
        }
    };

}
