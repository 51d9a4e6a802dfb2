/*
 * Drives one OnePass request from an incoming Intent to a result Bundle handed back through
 * OnePassManager.ResponseToApp. start reads the intent extras, checks a permission and resets
 * per-run state, then either posts a service request built from the extras (flow type 6) or asks
 * the server for a job list; every server call here reports to responseHandler. handleAuthResult
 * walks the job list one job at a time, handing each job to a lazily created operation object, and
 * finishAuth builds the final Bundle when the list reaches its complete step. Results and errors
 * go through deliverResult, which may first show a log-consent dialog or upload logs before
 * replying. The static isProcessing flag and loggerManager are shared by all instances.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.ActivityCompat;

import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.OPHandler;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.c.JobListManager;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.FailAuthContext;
import com.dalleria.wellavik.onepass.sdk.context.JobListContext;
import com.dalleria.wellavik.onepass.sdk.context.MultiSignDataContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestAuthContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestDregContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestRegContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestTokenDeleteContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestTokenSaveContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestTokenSelectContext;
import com.dalleria.wellavik.onepass.sdk.context.RequestTokenStatusContext;
import com.dalleria.wellavik.onepass.sdk.context.SimpleAuthContext;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.structs.LogTexts;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.OPAuthKeyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePassMainActivity {
    private static final String LOG_TAG = "OPMainActivity";

    /**
     * Static, so one flag is shared by every instance; this class writes it through setProcessing,
     * setting it true when a job result arrives in handleAuthResult and false on reset or on an
     * unknown job name.
     */
    public static boolean isProcessing;
    /**
     * readIntentExtras overwrites this only when its extra is present, so a value from an earlier
     * start call survives otherwise; dispatchJob passes it to each operation object.
     */
    private String requestToken;

    public static final String MAIN_RECEIVER_NAME = "opmain_receiver";
    public static final int RESULT_BASE_CODE = 0x4E20;
    public static final int PLAIN_VIEW_REQUEST_CODE = 0x2711;

    /**
     * Static and so shared across instances; reassigned in deliverResult and checkPendingLogs,
     * read by showConfirmDialog, and released in release.
     */
    static OPLoggerManager loggerManager = null;

    /**
     * Key passed with each delivered result to OnePassManager.ResponseToApp; set from an intent
     * extra in readIntentExtras and kept from the previous run when that extra is absent.
     */
    String responseKey;
    /**
     * Flow selector read from the intent, -1 when the extra is missing; start branches on 6 and 8,
     * and requestJobList picks the server operation name on 7 and 9.
     */
    int flowType;
    /**
     * When false, launchPlainView returns without starting the viewer; also forwarded to
     * OPAuthentication in dispatchJob.
     */
    private boolean plainViewRequested = false;
    /**
     * Starts as UTF-8, but readIntentExtras replaces it with the intent's value; passed to
     * OPAuthentication and to the plain view activity.
     */
    private String charset = "UTF-8";
    FailAuthContext failContext = null;

    /**
     * Server-provided sequence of jobs for this run; cleared by resetState and after a failed job
     * result in handleAuthResult.
     */
    JobListManager jobList;

    Context context = null;

    /**
     * The intent given to start, kept so dispatchJob can read transaction data extras when it
     * later runs Auth-type or p7Sign jobs.
     */
    private Intent savedIntent = null;
    /**
     * Optional observer; notifyResultHandler posts an empty message to it just before the result
     * is handed to the app.
     */
    private Handler resultHandler = null;

    private boolean hasFlag = false;
    private String requestDeviceMac = null;
    /**
     * Forwarded to each operation object in dispatchJob; resetState sets it to null at the start
     * of a run.
     */
    String deviceMac = null;

    /**
     * While true, deliverResult no longer enters its log-upload branch and replies to the app
     * directly; showConfirmDialog sets it.
     */
    private boolean confirmShown = false;
    private AlertDialog confirmDialog = null;

    /**
     * Receives the responses of every RaonHttpRequest.response call made in this class.
     */
    private OPHandler responseHandler = new RequestResponseHandler(this);
    /**
     * Given to each operation object at construction so its job results come back to this
     * instance.
     */
    private OPHandler jobCallback = new JobResponseHandler(this);
    private OPHandler tokenHandler = new TokenResponseHandler(this);
    private OPHandler infoHandler = new AuthResponseHandler(this);
    /**
     * Wrapped by RaonUtil.GetReceiverForSending and put into the plain view intent in
     * launchPlainView.
     */
    ResultReceiver resultReceiver = new ResultCallbackReceiver(this, null);

    /**
     * Per-job operation objects, created lazily by dispatchJob and reused for later jobs of the
     * same kind until resetState clears them.
     */
    RegistrationOperation regHandler;
    DeregistrationOperation deregHandler;
    private Pkcs7Signer signHandler;
    OPAuthentication authHandler;

    /**
     * Set on each operation object before it runs, in addition to the jobCallback given at
     * construction.
     */
    OPHandler mainHandler = new MainResponseHandler(this);

    /**
     * Returns true unless ServerConfig asks for a self-permission check and at least one listed
     * permission is not granted; the denied names are gathered and logged before false is
     * returned.
     */
    private boolean checkPermissions(Context context, String[] permissions) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(permissions).toString());
        boolean allPermissionsGranted = true;

        // With the check turned off the loop is skipped entirely and the method reports success.
        if (ServerConfig.isCheckSelfPermission()) {
            List<String> deniedPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                int result = ActivityCompat.checkSelfPermission(context, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }

            if (deniedPermissions.size() > 0) {
                String deniedPermissionNames = null;
                for (String deniedPermissionName : deniedPermissions) {
                    // Builds the logged list by appending each denied name followed by a
                    // separator.
                    deniedPermissionNames = new StringBuilder().insert(0, deniedPermissionNames).append(deniedPermissionName).toString();
                    deniedPermissionNames = new StringBuilder().insert(0, deniedPermissionNames).append(Pkcs7Signer.decode("")).toString();
                }
                OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
                OnePassLogger.i(LOG_TAG, LogTexts.decode(""), deniedPermissionNames);

                allPermissionsGranted = false;
            }
        }

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        return allPermissionsGranted;
    }

    /**
     * Entry point for one run; extras are read first because the permission choice, the flow
     * branch and later job dispatch all depend on fields they set.
     */
    public void start(Intent request, Context caller) {
        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(Build.VERSION.SDK_INT).toString());

        readIntentExtras(request);

        String permission;
        // Android R is API level 30, so devices on that level and above check a different
        // permission than older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permission = LogTexts.decode("");
        }
        else {
            permission = Pkcs7Signer.decode("");
        }
        OnePassLogger.e(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(permission).toString());

        String[] permissions = { permission };
        // A denied permission ends the run with code 6023; context has not yet been replaced by
        // caller at this point, so deliverResult works with whatever context the instance already
        // held.
        if (!checkPermissions(caller, permissions)) {
            OnePassLogger.e(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
            finishWithError(6023, LogTexts.decode(""));
            OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            return;
        }

        // Stored before resetState and the requests below, which read context and savedIntent from
        // these fields.
        context = caller;
        savedIntent = request;

        // A null caller ends the run with code 6105 before any request is sent.
        if (context == null) {
            String errorText = Pkcs7Signer.decode("");
            finishWithError(6105, errorText);
            return;
        }

        // Drops the job list and operation objects of any earlier run, so dispatchJob builds fresh
        // ones bound to the new context.
        resetState(null);

        // Flow 6 first posts a service request built from the extras, and the job list is
        // requested only later from handleServerResponse; flow 8 sends nothing from here; every
        // other value, including -1, asks for the job list at once.
        if (flowType == 6) {
            sendRequestForJob(request);
        }
        else if (flowType != 8) {
            requestJobList();
        }

        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
    }

    /**
     * Posts a job-list request identified by the stored user name and device id; always returns 0,
     * because the outcome arrives through responseHandler rather than the return value.
     */
    private int requestJobList() {
        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));

        JobListContext listInput = new JobListContext();
        String userId = DataManager.getUserName();
        listInput.setTrId(userId);
        listInput.setDeviceMac(DataManager.getDeviceId(context));

        // The Samsung Pass status keeps its default unless an app id is set, the device is a
        // Samsung device and Samsung Pass is supported on it.
        String status = LogTexts.decode("");
        if (null != AdditionalSPassResponseContext.getAppId()) {
            if (RaonUtil.isSamsungDevice()) {
                if (RaonUtil.isSupportedSamsungPass(context)) {
                    status = Pkcs7Signer.decode("");
                }
            }
            else {
                OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
            }
        }
        else {
            OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        }

        listInput.setIsSpass(status);
        listInput.setOsKind("");
        listInput.setSdkVersion("");
        listInput.setPackageNm(context.getPackageName());

        String payload = listInput.toJSON();

        // All three variants go to the device URL; flows 7 and 9 each use their own operation
        // name, and any other flow uses bizReqCheck.
        if (flowType == 7) {
            RaonHttpRequest.response(context, ServerConfig.getDeviceUrl(), LogTexts.decode(""), payload, responseHandler);
        }
        else if (flowType == 9) {
            RaonHttpRequest.response(context, ServerConfig.getDeviceUrl(), Pkcs7Signer.decode(""), payload, responseHandler);
        }
        else {
            RaonHttpRequest.response(context, ServerConfig.getDeviceUrl(), "bizReqCheck", payload, responseHandler);
        }

        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        return 0;
    }

    /**
     * Logs and returns an empty string; the flag argument does not change the result.
     */
    private String emptyString(boolean set) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        return "";
    }

    /**
     * Takes the outcome of the previous step and advances the job list by one. Returns -1 after a
     * failed step (error 6017), -2 when there is no job list or it holds no jobs (error 6018), and
     * 0 otherwise, including when the next job is null or has an empty name and nothing further is
     * started.
     */
    int handleAuthResult(int jobResult, Bundle jobOutput) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(jobResult).toString());
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(null == jobOutput ? null : jobOutput.keySet()).toString());

        // Marks the run busy before any branch, so isProcessing stays true even when one of the
        // errors below is delivered.
        setProcessing(true);

        // Any result other than 1200 abandons the run: the job list is reset and dropped before
        // the localized message is looked up and 6017 is delivered.
        if (jobResult != 1200) {
            OnePassLogger.e(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            jobList.reset();
            jobList = null;

            OnePassLogger.e(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            // The resource id is looked up by name at runtime through RaonUtil, then resolved to
            // text with the current context.
            int resId = RaonUtil.getResourceID(Pkcs7Signer.decode(""), LogTexts.decode(""), context);
            String message = context.getString(resId);
            finishWithError(6017, message);

            OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            return -1;
        }

        // A missing or empty job list is reported with 6018 instead of attempting to advance it.
        if (null == jobList || jobList.getJobCount() <= 0) {
            OnePassLogger.e(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            int resId = RaonUtil.getResourceID(Pkcs7Signer.decode(""), LogTexts.decode(""), context);
            String message = context.getString(resId);
            finishWithError(6018, message);

            OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            return -2;
        }

        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(jobList.getJobCount()).toString());
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(jobList.getNextIndex()).toString());

        // nextJob advances the list; the complete step finishes the run with the main job's label
        // and this step's output, and any other job name is dispatched to its operation.
        InfoJob nextJob = jobList.nextJob();
        if (null != nextJob && !nextJob.getJob().isEmpty()) {
            if ("complete".equals(nextJob.getJob())) {
                String finalJob = jobList.getMainJob();
                if ("".equals(finalJob) || "".equals(finalJob)) {
                    emptyString(true);
                }

                finishAuth(jobList.getMainJobLabel(context), finalJob, jobOutput);
            }
            else {
                dispatchJob(nextJob);
            }
        }

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        return 0;
    }

    /**
     * Runs one job by name through the operation object for its kind, building that object on
     * first use and only refreshing its context on reuse. Reg, Dereg, the Auth group and p7Sign
     * each have an operation; two names need no local step, one triggers a simple-auth server
     * call, and any other name clears isProcessing and ends the run with 6045.
     */
    private void dispatchJob(InfoJob currentJob) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

        // A null job or one with an empty name is logged and ignored, and no result is delivered.
        if (null == currentJob || null == currentJob.getJob() || currentJob.getJob().isEmpty()) {
            OnePassLogger.w(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            return;
        }

        String jobName = currentJob.getJob();
        switch (jobName) {
            case "Reg":
                // Built with the user name and device id current at first use; a reused object
                // only gets a new context, so those two values stay as they were when it was
                // built.
                if (null == regHandler) {
                    regHandler = new RegistrationOperation(context, DataManager.getUserName(), DataManager.getDeviceId(context), jobCallback);
                }
                else {
                    regHandler.setContext(context);
                }

                // Handler, device id and token are set again on every dispatch, so changes since
                // the previous job reach a reused object.
                regHandler.setMainHandler(mainHandler);

                regHandler.setDeviceMac(deviceMac);
                regHandler.setRequestToken(requestToken);
                regHandler.execute(currentJob);
                return;

            case "Dereg":
                if (null == deregHandler) {
                    deregHandler = new DeregistrationOperation(context, DataManager.getUserName(), DataManager.getDeviceId(context), jobCallback);
                }
                else {
                    deregHandler.setContext(context);
                }

                deregHandler.setMainHandler(mainHandler);

                deregHandler.setDeviceMac(deviceMac);
                deregHandler.setRequestToken(requestToken);
                deregHandler.execute(currentJob);
                return;

            // Auth, tokenSave and tokenSelect share one OPAuthentication, which additionally
            // receives the charset and the plain-view flag taken from the intent.
            case "Auth":
            case "tokenSave":
            case "tokenSelect":
                if (null == authHandler) {
                    authHandler = new OPAuthentication(context, DataManager.getUserName(), DataManager.getDeviceId(context), jobCallback);
                }
                else {
                    authHandler.setContext(context);
                }

                authHandler.setMainHandler(mainHandler);

                authHandler.setCharset(charset);

                authHandler.setPlainViewAllowed(plainViewRequested);

                authHandler.setDeviceMac(deviceMac);
                authHandler.setRequestToken(requestToken);

                // Transaction data from the starting intent arrives as a serialized Object array;
                // Arrays.copyOf retypes it to byte[][] and throws ArrayStoreException if any
                // element is not a byte array.
                if (savedIntent != null && savedIntent.hasExtra(LogTexts.decode(""))) {
                    Object[] p7SignedDataList = (Object[]) savedIntent.getSerializableExtra(Pkcs7Signer.decode(""));
                    authHandler.setTransactionHashes(Arrays.copyOf(p7SignedDataList, p7SignedDataList.length, byte[][].class));
                }

                authHandler.startRequest(currentJob);
                return;

            // Signing jobs break out of the switch rather than return, so they reach the closing
            // log line; the other handled kinds return directly.
            case "p7Sign":
                if (null == signHandler) {
                    signHandler = new Pkcs7Signer(context, jobCallback);
                }
                else {
                    signHandler.setContext(context);
                }

                if (savedIntent != null && savedIntent.hasExtra(LogTexts.decode(""))) {
                    Object[] p7SignedDataList = (Object[]) savedIntent.getSerializableExtra(Pkcs7Signer.decode(""));
                    signHandler.setExpectedTransactions(Arrays.copyOf(p7SignedDataList, p7SignedDataList.length, byte[][].class));
                }

                signHandler.processJob(currentJob);
                break;

            default:
                // These job names need no local processing
                if (jobName.equals(Pkcs7Signer.decode("")) || jobName.equals(LogTexts.decode(""))) {
                    break;
                }

                // This job name is answered by a server request instead of a local operation.
                if (jobName.equals(Pkcs7Signer.decode(""))) {
                    requestSimpleAuth();
                    return;
                }

                OnePassLogger.e(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(currentJob.getJob()).toString());

                // An unknown name is the only dispatch outcome that clears isProcessing before
                // ending the run.
                setProcessing(false);
                finishWithError(6045, LogTexts.decode(""));
                break;
        }

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Clears per-run state at the start of each run: the job list, all four operation objects and
     * deviceMac are set to null and isProcessing is cleared; intent-derived fields such as
     * responseKey and requestToken are left as they are.
     */
    private void resetState(Intent savedState) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

        jobList = null;
        regHandler = null;
        authHandler = null;
        deregHandler = null;
        signHandler = null;

        deviceMac = null;

        setProcessing(false);

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Tears down shared state: reflectively calls a no-argument method on two token-manager
     * classes found by name, clears the DataManager options and FIDO policy, releases the logger
     * and drops context, after which deliverResult skips its log branch.
     */
    public void release() {
        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));

        // Looked up by name so this class does not link to the biometric key manager directly; if
        // the class or method is absent or the call throws, the exception is swallowed and release
        // continues.
        try {
            Class<?> biometricToken = Class.forName("com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager");
            if (null != biometricToken) {
                Method bioMethod = biometricToken.getMethod(LogTexts.decode(""));
                if (null != bioMethod) {
                    // The Class object is passed as the receiver; Method.invoke ignores the
                    // receiver when the method is static.
                    bioMethod.invoke(biometricToken);
                }
            }
        }
        catch (Exception ignored) {
        }

        try {
            Class<?> tokenClass = Class.forName(Pkcs7Signer.decode(""));
            if (null != tokenClass) {
                Method tokenMethod = tokenClass.getMethod(LogTexts.decode(""));
                if (null != tokenMethod) {
                    tokenMethod.invoke(tokenClass);
                }
            }
        }
        catch (Exception ignored) {
        }

        DataManager.setOptions(null);
        DataManager.setFidoPolicy(null);

        if (null != loggerManager) {
            loggerManager.release();
        }

        context = null;

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Parses lock-status JSON into a Bundle; any exception during parsing or conversion is logged
     * and null is returned, so callers must handle null.
     */
    Bundle lockStatusToBundle(String payload) {
        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));

        Bundle statusBundle = null;
        try {
            LockStatusContext status = LockStatusContext.fromJSON(payload);
            statusBundle = status.toBundle(null);
        }
        catch (Exception ex) {
            OnePassLogger.e(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(ex.getMessage()).toString());
        }

        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        return statusBundle;
    }

    /**
     * Builds the success Bundle for a finished job list: the main job label and name, whichever
     * signing, token or session outputs the steps produced, and for one main job kind a decrypted
     * secure token. The code is 1200 unless that token is missing (6035) or an exception occurs,
     * and the result always goes through deliverResult.
     */
    private void finishAuth(String jobLabel, String mainJob, Bundle jobOutput) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

        int retval;
        Bundle resultBundle = new Bundle();

        resultBundle.putString(Pkcs7Signer.decode(""), jobLabel);
        resultBundle.putString(LogTexts.decode(""), mainJob);
        String retmsg = Pkcs7Signer.decode("");

        // Each listed key is copied only when present, so the app sees just the outputs the steps
        // actually produced.
        if (null != jobOutput) {
            if (null != jobOutput.getByteArray("p7SignedData")) {
                resultBundle.putByteArray("p7SignedData", jobOutput.getByteArray("p7SignedData"));
            }
            if (null != jobOutput.getSerializable("p7SignedDataList")) {
                resultBundle.putSerializable("p7SignedDataList", jobOutput.getSerializable("p7SignedDataList"));
            }
            if (null != jobOutput.getByteArray("PDFSignedData")) {
                resultBundle.putByteArray("PDFSignedData", jobOutput.getByteArray("PDFSignedData"));
            }
            if (null != jobOutput.getSerializable("PDFSignedDataList")) {
                resultBundle.putSerializable("PDFSignedDataList", jobOutput.getSerializable("PDFSignedDataList"));
            }
            if (null != jobOutput.getByteArray("RValue")) {
                resultBundle.putByteArray("RValue", jobOutput.getByteArray("RValue"));
            }
            if (null != jobOutput.getString("JsonWebToken")) {
                resultBundle.putString("JsonWebToken", jobOutput.getString("JsonWebToken"));
            }
            if (null != jobOutput.getString("sessionKey")) {
                resultBundle.putString("sessionKey", jobOutput.getString("sessionKey"));
            }
            if (null != jobOutput.getString("multiSignData")) {
                resultBundle.putString("multiSignData", jobOutput.getString("multiSignData"));
            }
            if (null != jobOutput.getParcelableArray("multiSignDataParcelable")) {
                resultBundle.putParcelableArray("multiSignDataParcelable", jobOutput.getParcelableArray("multiSignDataParcelable"));
            }

            if (null != jobOutput && null != jobOutput.getString("")) {
                resultBundle.putString("", jobOutput.getString(""));
            }

            if (null != jobOutput && null != jobOutput.getString("")) {
                resultBundle.putString("", jobOutput.getString(""));
            }
        }

        try {
            // This main job takes the secure-token path: a null output counts as success with no
            // token, while an output without a securetoken string fails with 6035.
            if (LogTexts.decode("").equals(jobList.getMainJob())) {
                if (jobOutput == null) {
                    retval = 1200;
                }
                else {
                    OPAuthKeyManager dataProtector = new OPAuthKeyManager(context);

                    String encryptedKeyData = jobOutput.getString("securetoken");
                    if (null == encryptedKeyData || encryptedKeyData.isEmpty()) {
                        OnePassLogger.e(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
                        retmsg = Pkcs7Signer.decode("");
                        retval = 6035;
                    }
                    else {
                        // Key version 2 hands the decrypted bytes back as a byte array; any other
                        // version turns them into a String with the platform default charset, so
                        // the app must read securetoken with the matching type.
                        if (dataProtector.getKeyVersion() == 2) {
                            resultBundle.putByteArray("securetoken", dataProtector.decryptKeyBlob(encryptedKeyData));
                        }
                        else {
                            resultBundle.putString("securetoken", new String(dataProtector.decryptKeyBlob(encryptedKeyData)));
                        }
                        retval = 1200;
                    }
                }
            }
            else {
                // For the other main job compared here, the stored token record is updated with
                // the current account, site, service, login and device ids before success is
                // reported.
                if ("".equals(jobList.getMainJob())) {
                    new OPAuthKeyManager(context).updateToken(OPAuthKeyManager.getAccountId(), DataManager.getSiteId(), DataManager.getSvcId(), DataManager.getLoginId(), PhoneInfo.getDeviceId(context));
                }
                retval = 1200;
            }
        }
        catch (OPException e) {
            OnePassLogger.e(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(e.getMessage()).toString());

            retval = e.getCode();
            retmsg = e.getMessage();
        }
        catch (Exception e) {
            OnePassLogger.e(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(e.getMessage()).toString());

            retmsg = e.getMessage();
            retval = 6039;
        }

        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(retval).toString());
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(retmsg).toString());

        deliverResult(retval, retmsg, resultBundle);

        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
    }

    /**
     * Logs the code and message reported by an operation, then ends the run with them through
     * finishWithError.
     */
    void reportFailure(String label, int errcode, String errmsg) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(errcode).toString());
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(errmsg).toString());

        finishWithError(errcode, errmsg);

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Delivers the code and message with no payload, so deliverResult builds a Bundle holding only
     * resultCode and resultMsg.
     */
    final void finishWithError(int errcode, String errmsg) {
        deliverResult(errcode, errmsg, null);
    }

    /**
     * Converts the internal code with RaonResultCode.getTypedCode, falls back to the standard
     * message for that code when errmsg is null or empty, and writes both into the payload. When a
     * context exists, the logger wants logs sent and confirmShown is false, the reply is deferred
     * to the consent dialog or a log upload, each holding the payload; otherwise the result
     * handler is notified and the payload goes to OnePassManager.ResponseToApp under responseKey.
     */
    void deliverResult(int errcode, String errmsg, Bundle payload) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(errmsg).toString());

        if (context == null) {
            OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        }

        if (null != payload) {
            OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(payload.keySet()).toString());
        }

        int typedCode = RaonResultCode.getTypedCode(errcode);
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(typedCode).append(Pkcs7Signer.decode("")).append(errcode).append(LogTexts.decode("")).toString());

        String resendMessage = errmsg;
        if (null == resendMessage || resendMessage.isEmpty()) {
            resendMessage = RaonResultCode.getErrorMessage(errcode, context);
        }

        // A null payload becomes a new Bundle, so the payload handed on always carries resultCode
        // and resultMsg.
        if(payload == null) payload = new Bundle();

        payload.putInt("resultCode", typedCode);
        payload.putString("resultMsg", resendMessage);

        if (null != context) {
            // Refreshes the shared static loggerManager from this context; showConfirmDialog reads
            // it right after.
            loggerManager = OPLoggerManager.getInstance(context, Pkcs7Signer.decode(""));

            // Both log branches return without replying here; the payload travels with the dialog
            // listeners or the upload callback instead.
            if(loggerManager.getIsSendLog() && confirmShown == false) {
                OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
                if (loggerManager.getIsConfirmDialog()) {
                    OnePassLogger.d(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(confirmShown).toString());
                    showConfirmDialog(payload);
                    OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
                    return;
                }
                else {
                    loggerManager.setModuleName(LogTexts.decode(""));
                    loggerManager.sendLogFileWhihServer(new LogUploadCallback(this, payload));
                    OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

                    return;
                }
            }
        }

        // The handler message is queued before the app is answered.
        notifyResultHandler();
        OnePassManager.ResponseToApp(responseKey, payload);

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    public boolean isConfirmShown() {
        return confirmShown;
    }

    /**
     * Does nothing when no dialog was created or it is no longer showing.
     */
    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
    }

    /**
     * Shows the consent dialog using the logger's message and button labels; both listeners
     * receive the payload, and confirmShown is set so deliverResult stops entering the log branch.
     */
    private void showConfirmDialog(final Bundle payload) {
        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setMessage(loggerManager.getAgreeMsg());
        dialogBuilder.setPositiveButton(loggerManager.getPositiveString(), new ConfirmPositiveListener(this, payload));
        dialogBuilder.setNegativeButton(loggerManager.getNegativeString(), new ConfirmNegativeListener(this, payload));
        // Not cancelable, so the back key and outside touches do not close it and one of the two
        // buttons must be chosen.
        dialogBuilder.setCancelable(false);

        confirmDialog = dialogBuilder.create();
        confirmDialog.show();
        confirmShown = true;

        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
    }

    /**
     * When log collection is on, prepares the logger with the device id and, for one send mode,
     * the server base URL and service key. If logs are to be sent, the last send did not succeed
     * and a log file exists, the run ends with code 3 and true is returned; otherwise false is
     * returned and nothing is delivered.
     */
    final boolean checkPendingLogs() {
        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));

        if (OPLoggerManager.GetIsCollectLog()) {
            OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
            // Uses the name-only getInstance, whereas deliverResult fetches the logger with a
            // context.
            loggerManager = OPLoggerManager.getInstance(LogTexts.decode(""));
            loggerManager.setDeviceId(DataManager.getDeviceId(context));

            if(loggerManager.getSendMode().equals("")) {
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
                loggerManager.setSendSvcInfo(ServerConfig.getBaseUrl(), DataManager.getServiceKey());
            }

            if(loggerManager.getIsSendLog() && loggerManager.isLogSendSucceed() == false && loggerManager.getIsFileExist()) {
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
                finishWithError(3, RaonResultCode.getErrorMessage(3, context));
                OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
                return true;
            }
        }

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        return false;
    }

    private void setProcessing(boolean processing) {
        isProcessing = processing;
    }

    /**
     * Posts a simple-auth request carrying the user name to the biz URL; the reply goes to
     * responseHandler like the other server calls.
     */
    private void requestSimpleAuth() {
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), "");

        SimpleAuthContext authInput = new SimpleAuthContext(context);
        authInput.setTrId(DataManager.getUserName());
        String payload = authInput.toJSON();

        RaonHttpRequest.response(context, ServerConfig.getBizUrl(), Pkcs7Signer.decode(""), payload, responseHandler);

        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
    }

    /**
     * Copies the request extras into fields: responseKey and requestToken are overwritten only
     * when their extras exist, flowType defaults to -1 and plainViewRequested to false when
     * absent, and charset and requestDeviceMac take whatever getStringExtra returns.
     */
    private void readIntentExtras(Intent intent) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(intent.getExtras().toString()).toString());

        if (intent != null && intent.hasExtra(Pkcs7Signer.decode(""))) {
            responseKey = intent.getStringExtra(LogTexts.decode(""));
        }

        flowType = intent.getIntExtra(Pkcs7Signer.decode(""), -1);

        plainViewRequested = intent.getBooleanExtra(LogTexts.decode(""), false);
        charset = intent.getStringExtra(Pkcs7Signer.decode(""));

        requestDeviceMac = intent.getStringExtra(LogTexts.decode(""));

        hasFlag = intent.getBooleanExtra(Pkcs7Signer.decode(""), false);

        if(intent.hasExtra(LogTexts.decode(""))) {
            requestToken = intent.getStringExtra(Pkcs7Signer.decode(""));
        }

        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(responseKey).toString());
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(flowType).toString());

        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
    }

    /**
     * Builds and posts the service request for flow 6: the request type extra picks one request
     * context, filled from intent extras plus device and app identifiers, together with its server
     * URL and operation name. Nothing is sent and no result is delivered when the type yields no
     * payload or no base URL extra was given; otherwise the reply goes to responseHandler.
     */
    private void sendRequestForJob(Intent intent) {
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), "");

        String inputPayload = null;

        String requestTypeText = null;
        if(intent.hasExtra(LogTexts.decode(""))) {
            requestTypeText = intent.getStringExtra(Pkcs7Signer.decode(""));
        }

        String baseUrl = null;
        if(intent.hasExtra(LogTexts.decode(""))) {
            // The base URL is stored in ServerConfig before flowUrl is read and before any branch
            // below fetches another ServerConfig URL.
            baseUrl = intent.getStringExtra(Pkcs7Signer.decode(""));
            ServerConfig.setBaseUrl(baseUrl);
        }
        String flowUrl = ServerConfig.getDeviceUrl();
        String operation = null;

        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(responseKey).toString());

        // Maps the request type extra to one of the request branches below
        int requestType;
        // The usual string-switch shape: hashCode narrows the candidates and equals confirms; a
        // mismatch, or a missing extra whose hash is taken as 0, yields -1.
        switch (requestTypeText == null ? 0 : requestTypeText.hashCode()) {
            case 49:
                requestType = requestTypeText.equals("") ? 0 : -1;
                break;
            case 50:
                requestType = requestTypeText.equals("") ? 1 : -1;
                break;
            case 51:
                requestType = requestTypeText.equals("") ? 2 : -1;
                break;
            case 52:
                requestType = requestTypeText.equals("") ? 3 : -1;
                break;
            case 53:
                requestType = requestTypeText.equals("") ? 4 : -1;
                break;
            case 54:
                requestType = requestTypeText.equals("") ? 5 : -1;
                break;
            case 56:
                requestType = requestTypeText.equals("") ? 6 : -1;
                break;
            case 57:
                requestType = requestTypeText.equals(LogTexts.decode("")) ? 7 : -1;
                break;
            case 1567:
                requestType = requestTypeText.equals(Pkcs7Signer.decode("")) ? 8 : -1;
                break;
            case 1568:
                requestType = requestTypeText.equals(LogTexts.decode("")) ? 9 : -1;
                break;
            default:
                requestType = -1;
                break;
        }

        // Types 0 to 2 build service registration, release and auth requests for the biz URL; 6 to
        // 9 build token update, select, status and delete requests for the token URL; 3 to 5 and
        // -1 leave the payload null.
        switch (requestType) {
            case 0: {
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

                RequestRegContext regInput = new RequestRegContext();

                regInput.setSvcTrId(intent.getStringExtra(Pkcs7Signer.decode("")));
                regInput.setSiteId(intent.getStringExtra(LogTexts.decode("")));
                regInput.setSvcId(intent.getStringExtra(Pkcs7Signer.decode("")));
                regInput.setLoginId(intent.getStringExtra(LogTexts.decode("")));
                regInput.setTranData(intent.getStringExtra(Pkcs7Signer.decode("")));
                regInput.setVerifyType(intent.getStringExtra(LogTexts.decode("")));
                // App and device ids come from OnePassManager, not from the intent.
                String appId = OnePassManager.GetAppID(context);
                regInput.setAppId(appId);
                regInput.setDeviceId(OnePassManager.GetDeviceID(context));
                inputPayload = regInput.toJSON();
                flowUrl = ServerConfig.getBizUrl();
                operation = "requestServiceRegist";
                break;
            }

            case 1: {
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

                RequestDregContext deregInput = new RequestDregContext();

                deregInput.setSvcTrId(intent.getStringExtra(Pkcs7Signer.decode("")));
                deregInput.setSiteId(intent.getStringExtra(LogTexts.decode("")));
                deregInput.setSvcId(intent.getStringExtra(Pkcs7Signer.decode("")));
                deregInput.setLoginId(intent.getStringExtra(LogTexts.decode("")));
                deregInput.setTranData(intent.getStringExtra(Pkcs7Signer.decode("")));
                deregInput.setVerifyType(intent.getStringExtra(LogTexts.decode("")));
                String appId = OnePassManager.GetAppID(context);
                deregInput.setAppId(appId);
                deregInput.setDeviceId(OnePassManager.GetDeviceID(context));
                inputPayload = deregInput.toJSON();
                flowUrl = ServerConfig.getBizUrl();
                operation = "requestServiceRelease";
                break;
            }

            case 2: {
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

                RequestAuthContext authInput = new RequestAuthContext();

                authInput.setSvcTrId(intent.getStringExtra(Pkcs7Signer.decode("")));
                authInput.setSiteId(intent.getStringExtra(LogTexts.decode("")));
                authInput.setSvcId(intent.getStringExtra(Pkcs7Signer.decode("")));
                authInput.setLoginId(intent.getStringExtra(LogTexts.decode("")));
                authInput.setTranData(intent.getStringExtra(Pkcs7Signer.decode("")));
                authInput.setVerifyType(intent.getStringExtra(LogTexts.decode("")));
                String appId = OnePassManager.GetAppID(context);
                authInput.setAppId(appId);
                authInput.setDeviceId(OnePassManager.GetDeviceID(context));
                inputPayload = authInput.toJSON();
                flowUrl = ServerConfig.getBizUrl();
                operation = "requestServiceAuth";

                break;
            }

            case 3:
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
                operation = null;
                break;

            case 4:
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
                operation = null;
                break;

            case 5:
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
                operation = null;
                break;

            case 6: {
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

                RequestTokenSaveContext saveInput = new RequestTokenSaveContext();

                saveInput.setSvcTrId(intent.getStringExtra(Pkcs7Signer.decode("")));
                saveInput.setSiteId(intent.getStringExtra(LogTexts.decode("")));
                saveInput.setSvcId(intent.getStringExtra(Pkcs7Signer.decode("")));
                saveInput.setLoginId(intent.getStringExtra(LogTexts.decode("")));
                saveInput.setVerifyType(intent.getStringExtra(Pkcs7Signer.decode("")));
                // These token requests take the device id from PhoneInfo, while the delete request
                // below uses DataManager.getDeviceId.
                saveInput.setDeviceMac(PhoneInfo.getDeviceId(context));
                saveInput.setPackageNms(DataManager.getServiceKey());
                saveInput.setSdkVersion("");
                saveInput.setOsKind("");
                inputPayload = saveInput.toJSON();
                flowUrl = ServerConfig.getTokenUrl();
                operation = "requestTokenUpdate";
                break;
            }

            case 7: {
                OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));

                RequestTokenSelectContext selectInput = new RequestTokenSelectContext();

                selectInput.setSvcTrId(intent.getStringExtra(LogTexts.decode("")));
                selectInput.setSiteId(intent.getStringExtra(Pkcs7Signer.decode("")));
                selectInput.setSvcId(intent.getStringExtra(LogTexts.decode("")));
                selectInput.setLoginId(intent.getStringExtra(Pkcs7Signer.decode("")));
                selectInput.setVerifyType(intent.getStringExtra(LogTexts.decode("")));
                selectInput.setDeviceMac(PhoneInfo.getDeviceId(context));
                selectInput.setPackageNms(DataManager.getServiceKey());
                selectInput.setSdkVersion("");
                selectInput.setOsKind("");
                inputPayload = selectInput.toJSON();
                flowUrl = ServerConfig.getTokenUrl();
                operation = "requestTokenSelect";

                break;
            }

            case 8: {
                OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

                RequestTokenStatusContext statusInput = new RequestTokenStatusContext();
                statusInput.setSiteId(intent.getStringExtra(Pkcs7Signer.decode("")));
                statusInput.setSvcId(intent.getStringExtra(LogTexts.decode("")));
                statusInput.setLoginId(intent.getStringExtra(Pkcs7Signer.decode("")));
                statusInput.setDeviceId(PhoneInfo.getDeviceId(context));
                // The status check sends the account id stored by OPAuthKeyManager as the token
                // serial number.
                statusInput.setTokenSN(OPAuthKeyManager.getAccountId());
                statusInput.setSdkVersion("");
                statusInput.setOsKind("");
                inputPayload = statusInput.toJSON();
                flowUrl = ServerConfig.getTokenUrl();
                operation = "checkTokenStatus";

                break;
            }

            case 9: {
                OnePassLogger.i(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));

                RequestTokenDeleteContext selectDelInput = new RequestTokenDeleteContext();
                Bundle tokenBundle = intent.getExtras();
                // The serial number of the token to delete is read from the extras Bundle rather
                // than through getStringExtra.
                String tokenSN = tokenBundle.getString(LogTexts.decode(""));
                selectDelInput.setSiteId(intent.getStringExtra(Pkcs7Signer.decode("")));
                selectDelInput.setSvcId(intent.getStringExtra(LogTexts.decode("")));
                selectDelInput.setLoginId(intent.getStringExtra(Pkcs7Signer.decode("")));
                selectDelInput.setVerifyType(intent.getStringExtra(LogTexts.decode("")));
                selectDelInput.setDeviceMac(DataManager.getDeviceId(context));
                selectDelInput.setTokenSN(tokenSN);
                selectDelInput.setPackageNm(DataManager.getServiceKey());
                selectDelInput.setSdkVersion("");
                selectDelInput.setOsKind("");
                inputPayload = selectDelInput.toJSON();
                flowUrl = ServerConfig.getTokenUrl();
                operation = "deleteTokens";

                break;
            }

            default:
                operation = null;
                break;
        }

        // The payload is checked before the base URL, so an unrecognised type returns even when a
        // base URL was supplied; either case only logs.
        if (null == inputPayload || inputPayload.isEmpty()) {
            OnePassLogger.e(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            return;
        }

        if (null == baseUrl || baseUrl.isEmpty()) {
            OnePassLogger.e(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            return;
        }

        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(baseUrl).toString());
        RaonHttpRequest.response(context, flowUrl, operation, inputPayload, responseHandler);

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Expects a JSON reply with resultCode and resultMsg. A resultCode that differs from the
     * compared value ends the run with that code parsed as an integer; otherwise the user name
     * from resultData is stored in DataManager, where requestJobList reads it as the transaction
     * id. Missing keys or malformed JSON end the run with 6020.
     */
    final void handleServerResponse(String payload) {
        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
        OnePassLogger.i(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(payload).toString());

        String retval;
        try {
            JSONObject jobj = new JSONObject(payload);

            retval = jobj.getString("resultCode");
            String retmsg = jobj.getString("resultMsg");

            if (!"".equals(retval)) {
                finishWithError(Integer.valueOf(retval), retmsg);
                return;
            }
            else {
                JSONObject resultData = jobj.getJSONObject("resultData");
                DataManager.setUserName(resultData.getString(""));
                requestJobList();
            }
        }
        catch (JSONException ex) {
            OnePassLogger.e(LOG_TAG, LogTexts.decode(""), new StringBuilder().insert(0, Pkcs7Signer.decode("")).append(ex.getMessage()).toString());
            finishWithError(6020, ex.getMessage());
        }

        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
    }

    /**
     * Sends the data to be signed back to the app with code 1200: the user name, the single
     * transaction decoded from Base64URL under plainData, the transaction list decoded into
     * byte[][] under plainDataList, and the multi-sign entries as one JSON array string. All jobs
     * are scanned, and later matches overwrite earlier ones.
     */
    final void sendP7SignData() {
        OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));

        InfoJob[] allJobs = jobList.getJobs();
        String singleTransaction = null;
        String[] multiTransaction = null;
        String multiSignData = null;

        for (InfoJob job : allJobs) {
            if ("p7Sign".equals(job.getJob())) {
                singleTransaction = job.getTransaction();
                multiTransaction = job.getTransactionList();

                if (null != job.getMultiSignData()) {
                    JsonArray arrayJsonMultiSignData = new JsonArray();

                    for (MultiSignDataContext item: job.getMultiSignData()) {
                        arrayJsonMultiSignData.add(item.toJsonObject());
                    }

                    multiSignData = arrayJsonMultiSignData.toString();
                }
            }
            else if ("Auth".equals(job.getJob())) {
                // An Auth job contributes only the transaction of an appended p7Sign job, never a
                // list or multi-sign data.
                for (AppendJob appendJob : job.getAppendJobList()) {
                    if ("p7Sign".equals(appendJob.getJob())) {
                        singleTransaction = appendJob.getTransaction();
                    }
                }
            }
        }

        Bundle result = new Bundle();

        result.putString("", DataManager.getUserName());

        if (null != singleTransaction && !singleTransaction.isEmpty()) {
            result.putByteArray("plainData", Base64URLHelper.decode(singleTransaction));
        }

        if (null != multiTransaction) {
            // Each list entry is decoded on its own; two Base64URL strings give a byte[][] of
            // length 2.
            byte[][] plainData = new byte[multiTransaction.length][];

            for (int i = 0; i < plainData.length; ++i) {
                plainData[i] = Base64URLHelper.decode(multiTransaction[i]);
            }

            result.putSerializable("plainDataList", plainData);
        }

        if (null != multiSignData) {
            result.putString("multiSignData", multiSignData);
        }

        deliverResult(1200, LogTexts.decode(""), result);

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Sends the first Auth job's transaction to the app as decoded bytes under transactionContent
     * with code 1200. With no Auth job transaction it logs and returns without delivering
     * anything; an empty transaction gives 6079.
     */
    final void sendAuthTransaction() {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

        InfoJob[] allJobs = jobList.getJobs();
        String transaction = null;

        for (InfoJob currentJob : allJobs) {
            if ("Auth".equals(currentJob.getJob())) {
                transaction = currentJob.getTransaction();
                break;
            }
        }

        if (null == transaction) {
            OnePassLogger.w(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

            return;
        }

        Bundle bundle = new Bundle();

        bundle.putString("", DataManager.getUserName());
        int retval;
        String retmsg;

        if (null != transaction && !transaction.isEmpty()) {
            bundle.putByteArray("transactionContent", Base64URLHelper.decode(transaction));
            retmsg = LogTexts.decode("");
            retval = 1200;
        }
        else {
            retmsg = Pkcs7Signer.decode("");
            retval = 6079;
        }

        deliverResult(retval, retmsg, bundle);

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Reports a failed local authenticator step to the device URL under reportLocalAuthFail,
     * sending the current job name, device id, service key, authenticator id, code and the
     * standard message for that code. The request object is kept in failContext, the reply goes to
     * responseHandler, and no result is delivered here.
     */
    void reportLocalAuthFail(int errorCode, String aaid) {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(errorCode).toString());
        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), new StringBuilder().insert(0, LogTexts.decode("")).append(aaid).toString());

        failContext = new FailAuthContext();
        failContext.setTrId(DataManager.getUserName());
        failContext.setJob(jobList.getCurrentJob().getJob());
        failContext.setDeviceMac(PhoneInfo.getDeviceId(context));
        failContext.setPackageNm(DataManager.getServiceKey());
        failContext.setAaid(aaid);
        failContext.setResultCode(errorCode);

        String errStr = RaonResultCode.getErrorMessage(errorCode, context);
        failContext.setResultMsg(errStr);
        String payload = failContext.toJSON();

        RaonHttpRequest.response(context, ServerConfig.getDeviceUrl(), "reportLocalAuthFail", payload, responseHandler);

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Starts OPPlainViewActivity with the data of the last p7Sign job, but only when the intent
     * asked for plain view. Returns true only if the activity was started; with the option off or
     * no p7Sign job it returns false.
     */
    final boolean launchPlainView() {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

        boolean launched = false;

        if (!plainViewRequested) {
            OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

            OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
            return launched;
        }

        boolean signFound = false;
        // Reading jobList here assumes the job list has already been received.
        InfoJob[] allJobs = jobList.getJobs();
        InfoJob signJob = null;

        // The last sign job in the list is the one shown
        for (InfoJob currentJob : allJobs) {
            if ("p7Sign".equals(currentJob.getJob())) {
                signFound = true;
                signJob = currentJob;
            }
        }

        if (signFound && null != signJob) {
            Intent plainViewIntent = new Intent(context, OPPlainViewActivity.class);
            plainViewIntent.putExtra(Pkcs7Signer.decode(""), PLAIN_VIEW_REQUEST_CODE);
            plainViewIntent.putExtra("plainData", signJob.getTransaction());
            plainViewIntent.putExtra("plainDataList", signJob.getTransactionList());
            plainViewIntent.putExtra(LogTexts.decode(""), charset);
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing viewer and delivers
            // this intent to it instead of stacking a new instance.
            plainViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The receiver is wrapped by RaonUtil before being placed in the intent; the viewer's
            // reply comes back through resultReceiver.
            plainViewIntent.putExtra(Pkcs7Signer.decode(""), RaonUtil.GetReceiverForSending(resultReceiver));
            context.startActivity(plainViewIntent);
            launched = true;
            OnePassLogger.d(LOG_TAG, LogTexts.decode(""), Pkcs7Signer.decode(""));
            return launched;
        }

        OnePassLogger.i(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
        return launched;
    }

    public void setResultHandler(Handler theHandler) {
        resultHandler = theHandler;
    }

    /**
     * Queues an empty message with what set to 0 on the registered handler; does nothing when none
     * was set.
     */
    final void notifyResultHandler() {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

        if (null == resultHandler) {
            return;
        }

        resultHandler.sendEmptyMessage(0);

        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }

    /**
     * Ends the run with code 3 and its standard message, the same code checkPendingLogs uses;
     * deliverResult may still defer the reply to log consent or upload.
     */
    public void cancel() {
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));

        finishWithError(3, RaonResultCode.getErrorMessage(3, context));
        OnePassLogger.d(LOG_TAG, Pkcs7Signer.decode(""), LogTexts.decode(""));
    }
}
