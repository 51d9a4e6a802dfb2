/*
 * Keeps one lazily created client that runs a UAF transaction from an incoming Intent and reports
 * the outcome to a Handler set by setResponseHandler. start resets the ASM and processor state and
 * saves the Intent and context. It then either forwards the Intent as an activity with a
 * ResultReceiver attached, when the verified DataManager options hold an AAID that
 * IsRaonAuthenticator rejects, or passes it to UAFProcessor.process. Results return through
 * handlerUAFClient, handlerStandardUAFClient or resultReceiver, and errors caught here become a
 * cancelled bundle carrying UAFIntentType and errorCode. deliverResult sends that bundle as a
 * Message whose what is the stored request code, then releases the client so the next getInstance
 * builds a new one.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataTOCPayloadEntry;
import com.priretec.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.QrParser;
import com.dalleria.wellavik.onepass.sdk.structs.MessageTexts;
import com.dalleria.wellavik.onepass.sdk.structs.LogTexts;

public class UAFClient {
    private static final String CLASS_NAME = "UAFClient";

    /**
     * This object indicates which UAF transaction is currently running
     */
    private String uafType;
    /**
     * Receives every delivered result Message. It is null until setResponseHandler is called and
     * is cleared again by releaseClient, and while it is null deliverResult sends nothing.
     */
    private Handler mHandlerMainResponse = null;
    /**
     * Copied into Message.what of each delivered result, and set to -1 by releaseClient.
     */
    private int mRequestCode;
    private Context mContext = null;
    /**
     * Authenticator list that getAaid indexes with the request code after its flag bit is removed;
     * start clears it.
     */
    private AuthenticatorInfo[] arrSendAAID = null;
    /**
     * Intent saved by start, which handlerStandardUAFClient replays through processIntent.
     */
    private Intent mIntent = null;

    /**
     * Shared instance; releaseClient sets it to null, so the first getInstance after a delivered
     * result creates a fresh object.
     */
    private static UAFClient mUAFClient = null;

    /**
     * Static, so it outlives the instance that releaseClient drops; start sets it and
     * releaseClient leaves it unchanged.
     */
    private static boolean clientstate = false;
    private static boolean isKFTC = false;

    /**
     * Returns the shared instance, creating it when none exists yet or after releaseClient has
     * cleared it.
     */
    public static UAFClient getInstance() {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        if (mUAFClient == null)
            mUAFClient = new UAFClient();
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        return mUAFClient;
    }

    /**
     * Show an alert dialog box with the specified message
     *
     * @param activity activity
     * @param message  message
     */
    public static void showAlertDialog(Context activity, String message) {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));

        // The context must be able to host a dialog window, such as an Activity; the positive
        // button has no listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton(QrParser.decode(""), null);
        dialog.create().show();
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    public static boolean getClientState() {
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+clientstate);
        return clientstate;
    }

    public static void markClientActive() {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        UAFClient.clientstate = true;
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    public static void markClientInactive() {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        UAFClient.clientstate = false;
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    public static boolean isKftcMode() {
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+isKFTC);
        return isKFTC;
    }

    /**
     * UAF 메시지에서 AAID를 분석한다.
     *
     * @param uafRequest UAF 요청
     */
    private void processRequest(String uafRequest) {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        try {
            // A null or empty request clears the options, so a later read does not see an AAID
            // list from an earlier request.
            if (uafRequest == null || uafRequest.isEmpty()) {
                OnePassLogger.w(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
                DataManager.setOptions(null);
                OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
                return;
            }

            OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+uafRequest);
            UAFMessage msg = UAFMessage.fromJson(uafRequest);
            String request = msg.getUafProtocolMessage();
            String operation = PatternParser.getOperation(request);
            if (operation.indexOf("Reg") != -1) { //register
                RegistrationRequest regReq = new RegistrationRequest();
                regReq.parse(request);
                DataManager.setOptions(regReq.getPolicy().getAaids());
            } else if (operation.indexOf("Auth") != -1) { //authenticate
                AuthenticationRequest authReq = new AuthenticationRequest();
                authReq.parse(request);
                DataManager.setOptions(authReq.getPolicy().getAaids());
            } else if (operation.indexOf("Dereg") != -1) { //deregister
                DeregistrationRequest deregReq = new DeregistrationRequest();
                deregReq.parse(request);
                // A deregistration names authenticators rather than a policy, so their AAIDs are
                // copied into a new array.
                String[] temp = new String[deregReq.getAuthenticators().length];
                for (int i = 0; i < temp.length; i++) {
                    temp[i] = deregReq.getAuthenticators()[i].aaid;
                }
                DataManager.setOptions(temp);
            } else {
                DataManager.setOptions(null);
            }
        } catch (Exception ex) {
            OnePassLogger.e(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+ex.getMessage() );
            // Any parse error also leaves the options null.
            DataManager.setOptions(null);
        }
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    /**
     * 전달 받은 UAF 메시지(Intent)를 처리한다.
     *
     * @param context the context
     * @param intent  the intent
     */
    public void start(Context context, Intent intent) {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        // Both managers and the per-transaction fields are reset first, so values from an earlier
        // transaction are not reported with this one.
        markClientActive();
        ASMManager.reset();
        UAFProcessor.reset();
        resetState();
        mIntent = intent;
        mContext = context;
        // uafType is echoed back as UAFIntentType in the error results; it stays null when the
        // Intent has no extras.
        if (mIntent != null && mIntent.getExtras() != null)
            uafType = mIntent.getExtras().getString("UAFIntentType");
        try {
            ASMManager.initialize(context);
            // The options are consulted only when DataManager reports them verified. The first
            // AAID that IsRaonAuthenticator rejects sends the whole Intent to another activity and
            // ends this method.
            if (DataManager.isVerified()) {
                String[] options = DataManager.getOptions();
                for (String aaid : options) {
                    // 라온 인증장치가 아닌 AAID가 있으면 외부 ASM으로 요청을 넘긴다
                    if (!RaonUtil.IsRaonAuthenticator(aaid)) {
                        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
                        // The forwarded Intent carries a receiver built from resultReceiver, whose
                        // callback passes the outside result straight to deliverResult.
                        intent.putExtra(QrParser.decode(""), RaonUtil.GetReceiverForSending(resultReceiver));
                        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // non-Activity context and throws otherwise.
                        if (!(mContext instanceof Activity))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        if (mContext instanceof Activity)
                            ((Activity) mContext).overridePendingTransition(0, 0);
                        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
                        return;
                    }
                }
            }

            // 공신 ASM이 존재하지 않거나 공신 ASM이 요청처리가 가능하지 않은 경우
            processIntent(context, intent);
        } catch (UAFException uafe) {
            OnePassLogger.e(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+uafe.getMessage());
            ASMManager.reset();
            UAFProcessor.reset();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("UAFIntentType", uafType);
            // The code is narrowed to short, the type that handlerUAFClient reads back with
            // getShort.
            resultIntent.putExtra("errorCode", (short) uafe.getExceptionCode());
            deliverResult(resultIntent.getExtras(), Activity.RESULT_CANCELED);
        } catch (Exception ex) {
            OnePassLogger.e(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+ex.getMessage());
            ASMManager.reset();
            UAFProcessor.reset();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("UAFIntentType", uafType);
            resultIntent.putExtra("errorCode", ErrorCode.UNKNOWN);
            deliverResult(resultIntent.getExtras(), Activity.RESULT_CANCELED);
        }
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    /**
     * UAF 메시지(Intent) 핸들러를 호출하여 요청을 처리 한다
     *
     * @param context the context
     * @param intent  the intent
     */
    private void processIntent(Context context, Intent intent) {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        try {
            // Failures from UAFProcessor.process are reported here, so start's own catch blocks
            // see only errors from initialization and forwarding.
            UAFProcessor.process(context, intent);
        } catch (UAFException uafe) {
            OnePassLogger.e(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+uafe.getMessage());
            ASMManager.reset();
            UAFProcessor.reset();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("UAFIntentType", uafType);
            resultIntent.putExtra("errorCode", (short) uafe.getExceptionCode());
            resultIntent.putExtra("message", uafe.getErrorReason());
            resultIntent.putExtra("message", uafe.getErrorReason());
            deliverResult(resultIntent.getExtras(), Activity.RESULT_CANCELED);
        } catch (Exception ex) {
            OnePassLogger.e(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+ex.getMessage());
            ASMManager.reset();
            UAFProcessor.reset();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("UAFIntentType", uafType);
            resultIntent.putExtra("errorCode", ErrorCode.UNKNOWN);
            resultIntent.putExtra("message", ex.getMessage());
            deliverResult(resultIntent.getExtras(), Activity.RESULT_CANCELED);
        }
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    /**
     * Both values are read by deliverResult and cleared by releaseClient, so they must be set
     * again before each transaction's result arrives.
     */
    public void setResponseHandler(Handler handler, int requestCode) {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+requestCode);
        mHandlerMainResponse = handler;
        mRequestCode = requestCode;
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    public Handler getResponseHandler() {
        return mHandlerMainResponse;
    }

    /**
     * Receives ASM results as Messages whose what is the request code and whose data bundle holds
     * resultCode along with the result extras.
     */
    OPHandler handlerUAFClient = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            OnePassLogger.d(CLASS_NAME,LogTexts.decode(""), LogTexts.decode(""));
            RaonUtil.checkTimeEnd(LogTexts.decode(""));

            Bundle b = msg.getData();
            int resultCode = b.getInt("resultCode");

            int requestCode = msg.what;
            OnePassLogger.i(CLASS_NAME,LogTexts.decode(""), LogTexts.decode("")+resultCode);
            // 두개의 ASM이 존재하고 하나가 실패 하는 경우 나머지를 반드시 실행 해야 한다.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Intent responseIntent = new Intent();
                    // The whole bundle is copied into an Intent because processResult takes the
                    // result as an Intent.
                    responseIntent.putExtras(msg.getData());
                    UAFProcessor.processResult(mContext, requestCode, resultCode, responseIntent);
                } catch (UAFException uafe) {
                    OnePassLogger.e(CLASS_NAME,LogTexts.decode(""), LogTexts.decode("")+uafe.getMessage());
                    ASMManager.reset();
                    UAFProcessor.reset();
                    Intent intent = new Intent();
                    intent.putExtra("UAFIntentType", uafType);
                    // getErrorCode and getResultMessage use values from the ASM bundle when the
                    // exception gives code 255 or no reason.
                    intent.putExtra("errorCode", (short) getErrorCode(b, uafe.getExceptionCode()));
                    intent.putExtra("message", getResultMessage(b, uafe.getErrorReason()));
                    // The AAID is recovered from the request code through getAaid; error data is
                    // added only when it is non-empty.
                    intent.putExtra(LogTexts.decode(""), getAaid(requestCode));
                    if (uafe.getErrorData() != null && !uafe.getErrorData().isEmpty()) {
                        intent.putExtra(LogTexts.decode(""), uafe.getErrorData());
                    }
                    deliverResult(intent.getExtras(), Activity.RESULT_CANCELED);
                } catch (Exception ex) {
                    OnePassLogger.e(CLASS_NAME,LogTexts.decode(""), LogTexts.decode("")+ex.getMessage());
                    ASMManager.reset();
                    UAFProcessor.reset();
                    Intent intent = new Intent();
                    intent.putExtra("UAFIntentType", uafType);
                    intent.putExtra("errorCode", ErrorCode.UNKNOWN);
                    intent.putExtra("message", ex.getMessage());
                    deliverResult(intent.getExtras(), Activity.RESULT_CANCELED);
                }
            } else {
                OnePassLogger.i(CLASS_NAME,LogTexts.decode(""), LogTexts.decode(""));
                // availableASMCount counts the ASMs still expected to answer. While more than one
                // remains, a failure only decrements it, and only the last failure delivers a
                // cancellation. Example: starting at 2, the first failure makes it 1 and the
                // second delivers the error.
                if (ASMManager.availableASMCount == 1) {
                    ASMManager.reset();
                    UAFProcessor.reset();
                    Intent intent = new Intent();
                    // This path reports the fixed type UAF_OPERATION_RESULT instead of uafType.
                    intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
                    short errorCode;
                    if (b != null)
                        errorCode = b.getShort("errorCode");
                    else
                        errorCode = 13;
                    // A missing bundle gives 13, and a zero code (getShort's default when the key
                    // is absent) is replaced by 6046, so 0 is never delivered as the error code.
                    intent.putExtra("errorCode", (errorCode == 0) ? (short) 6046 : errorCode);
                    deliverResult(intent.getExtras(), Activity.RESULT_CANCELED);
                } else
                    ASMManager.availableASMCount--;
            }
            OnePassLogger.d(CLASS_NAME,LogTexts.decode(""), LogTexts.decode(""));
        }
    };

    /**
     * Exposes handlerUAFClient so ASM results posted to it reach the handling above.
     */
    public Handler getUafHandler() {
        return handlerUAFClient;
    }

    /**
     * Any message, whatever its what or data, replays the Intent and context saved by start
     * through processIntent.
     */
    OPHandler handlerStandardUAFClient = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            OnePassLogger.d(CLASS_NAME,MetadataTOCPayloadEntry.decode(""), MessageTexts.decode(""));

            try {
                processIntent(mContext, mIntent);
            } catch (Exception ex) {
                OnePassLogger.e(CLASS_NAME,MetadataTOCPayloadEntry.decode(""), MessageTexts.decode("")+ex.getMessage());
                ASMManager.reset();
                UAFProcessor.reset();
                Intent intent = new Intent();
                intent.putExtra("UAFIntentType", uafType);
                intent.putExtra("errorCode", ErrorCode.UNKNOWN);
                deliverResult(intent.getExtras(), Activity.RESULT_CANCELED);
            }
            OnePassLogger.d(CLASS_NAME,MetadataTOCPayloadEntry.decode(""), MessageTexts.decode(""));
        }
    };

    public Handler getStandardUafHandler() {
        return handlerStandardUAFClient;
    }

    /**
     * Created with a null Handler, so onReceiveResult runs on whichever thread sends the result
     * rather than on a particular looper.
     */
    ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            OnePassLogger.d(CLASS_NAME,PatternAccuracyDescriptor.decode(""), SendUAFResponse.decode(""));
            // resultData goes to deliverResult unchanged except for the resultCode that
            // deliverResult adds.
            deliverResult(resultData, resultCode);
            OnePassLogger.d(CLASS_NAME,PatternAccuracyDescriptor.decode(""), SendUAFResponse.decode(""));
        }
    };

    /**
     * Stores the array reference as given; getAaid later maps request codes onto its positions.
     */
    public void setAuthenticatorInfos(AuthenticatorInfo[] authenticatorInfos) {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        arrSendAAID = authenticatorInfos;
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    public AuthenticatorInfo[] getAuthenticatorInfos() {
        return arrSendAAID;
    }

    /**
     * Clears per-transaction data only; the handler, request code and context remain until
     * releaseClient.
     */
    private void resetState() {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        uafType = null;
        arrSendAAID = null;
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    /**
     * Runs after a result has been sent. It drops the handler, context and shared instance and
     * clears the DataManager options, so the next transaction needs getInstance and
     * setResponseHandler again.
     */
    private void releaseClient() {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        resetState();
        mHandlerMainResponse = null;
        mRequestCode = -1;
        mContext = null;
        mUAFClient = null;
        DataManager.setOptions(null);
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    /**
     * Example: request code 0x4002 gives index 2 and returns the AAID at arrSendAAID[2], and
     * 0x2000 gives index 0. A code with neither flag, an index past the end of the array, or a
     * null entry returns an empty string.
     */
    private String getAaid(int requestCode) {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+requestCode);

        // 요청 코드의 플래그(0x4000, 0x2000)를 빼서 AAID 목록의 인덱스를 구한다
        int index = -1;
        if ((requestCode & 0x4000) == 0x4000) {
            index = requestCode - 0x4000;
        } else if ((requestCode & 0x2000) == 0x2000) {
            index = requestCode - 0x2000;
        }
        String aaid = "";
        if (index >= 0 && arrSendAAID != null) {
            if (arrSendAAID.length > index) {
                if (arrSendAAID[index] != null)
                    aaid = arrSendAAID[index].getAaid();
            }
            OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
            return aaid;
        }

        OnePassLogger.w(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        return "";
    }

    /**
     * Only code 255 is refined: the bundle's value replaces it unless that value is 1, which keeps
     * 255. Example: a bundle value of 7 gives 7, while a value of 1 or a missing key (which
     * defaults to 255) gives 255.
     */
    private int getErrorCode(Bundle data, int error) {
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+error);

        if (error == 255) {
            if (data != null) {
                int resultCode = data.getInt(QrParser.decode(""), error);
                error = (resultCode == 1) ? 255 : resultCode;
                OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+error);
            }
        }

        return error;
    }

    /**
     * The bundle's resultMsg is used only when the exception gave no reason; with a null bundle
     * the null or empty reason is returned unchanged.
     */
    private String getResultMessage(Bundle data, String error) {
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+error);

        if (error != null && !error.isEmpty()) {
            return error;
        }
        if (data == null) {
            return error;
        }
        String result = data.getString("resultMsg", error);
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+result);
        return result;
    }

    /**
     * Adds resultCode to the bundle and sends it to the stored handler, so data must not be null.
     * Without a handler nothing is sent and the client is not released.
     */
    public void deliverResult(Bundle data, int resultCode) {
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
        OnePassLogger.i(CLASS_NAME,QrParser.decode(""), QrParser.decode("")+resultCode);

        Message msg = new Message();
        // what is set before releaseClient resets mRequestCode to -1.
        msg.what = mRequestCode;
        data.putInt("resultCode", resultCode);
        msg.setData(data);
        if (mHandlerMainResponse == null) {
            OnePassLogger.w(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
            OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
            return;
        }
        mHandlerMainResponse.sendMessage(msg);

        // Releasing happens only after the message has been queued, because releaseClient clears
        // the handler that sendMessage uses.
        releaseClient();
        OnePassLogger.d(CLASS_NAME,QrParser.decode(""), QrParser.decode(""));
    }

    public void onCleanup() {

    }
}
