package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.dalleria.common.OPHandler;
import com.dalleria.common.crypto.OPSha256;
import com.dalleria.common.error.OPException;
import com.dalleria.common.error.OPResultCode;
import com.dalleria.common.http.RaonHttpManager;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.lifecycle.IOPLifeCycleListener;
import com.dalleria.common.lifecycle.OPLifeCycle;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.QrParser;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.KeyRequestBuilder;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.DeviceInfoUpdateContext;
import com.dalleria.wellavik.onepass.sdk.structs.LogTexts;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.OPAuthKeyManager;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.AuthDataStore;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class OnePassManager implements IOPLifeCycleListener {
    private static Map<String, Object> pendingRequests;
    private final static String logTag = "OnePassManager";
    private final static int maxPlainDataLength = 239;
    private static boolean busy = false;
    private static boolean lightNavigationBar = false;
    private static boolean lightStatusBar = false;
    private static int navigationBarColor = 0;
    private static int statusBarColor = 0;
    private static boolean deviceIdForAppToApp = false;
    private static SSLSocketFactory sslSocketFactory = null;
    private static PendingRequest currentRequest;

    private final int requestMsg = 10000;
    private final int registrationMsg = 10001;
    private final int supportedDeviceMsg = 10002;

    boolean customViewEnabled = false;     // custom view 사용 여부
    Context context;
    OnePassMainActivity session;
    int progressResId;
    Handler responseHandler;
    OPLifeCycle lifeCycle = null;
    String topsUrl;
    String serverUrl;
    String profile;
    String uid;
    String userId;
    Boolean plainDataRequested = false;
    String verifyType;
    byte[][] plainDataToCompare;
    boolean plainDataVisible;
    String plainDataCharset = "UTF-8";
    String asmTranId;

    public static final short RESULT_OK = (short) 1200;
    public static final int ASM_STATUS_AUTH_START = 1;
    public static final int ASM_STATUS_AUTH_SUCCESS = 2;
    public static final int ASM_STATUS_AUTH_FAIL = 3;
    public static final int ASM_STATUS_REG_START = 4;
    public static final int ASM_STATUS_REG_SUCCESS = 5;
    public static final int ASM_STATUS_REG_FAIL = 6;

    public static final String AUTHENTICATOR_FINGERPRINT = "Fingerprint";
    public static final String AUTHENTICATOR_IRIS = "Iris";

    public static final String RESULT_ASMPROCESSSTATUS = "asmprocessstatus";

    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_MSG = "resultMsg";
    public static final String RESULT_DATA = "resultData";
    public static final String RESULT_TRANID = "";
    public static final String RESULT_PLAINDATA = "plainData";
    public static final String RESULT_PLAINDATALIST = "plainDataList";
    public static final String RESULT_PDFSIGNEDDATA = "PDFSignedData";
    public static final String RESULT_PDFSIGNEDDATALIST = "PDFSignedDataList";
    public static final String RESULT_MULTISIGNDATA = "multiSignData";
    public static final String RESULT_MULTISIGNDATA_PARCELABLE = "multiSignDataParcelable";
    public static final String RESULT_MULTISIGNEDDATA_SIGNEDDATA = "signedData";
    public static final String RESULT_MULTISIGNEDDATA_SIGNREQID = "signReqId";
    public static final String RESULT_MULTISIGNEDDATA_SIGNTYPE = "signType";
    public static final String RESULT_ISSUPPORTEDDEVICE = "issupporteddevice";
    public static final String RESULT_SUPPORTEDAAIDS = "supportedaaids";
    public static final String RESULT_ALLOWEDCOUNT = "allowedaaidcount";
    public static final String RESULT_LOCKSTATUS = "lockStatus";
    public static final String RESULT_LOCKDT = "lockDt";
    public static final String RESULT_LIMITTARGET = "limitTarget";
    public static final String RESULT_LOCALFAILTYPE = "localFailType";
    public static final String RESULT_LOCALFAILCNT = "localFailCnt";
    public static final String RESULT_LOCALFAILALLOWCNT = "localFailAllowCnt";
    public static final String RESULT_LOCALFAILLOCKTIME = "localFailLockTime";
    public static final String RESULT_TRANSACTIONCONTENT = "transactionContent";

    public static final String RESULT_SESSIONKEY = "sessionKey";
    public static final String RESULT_SECURETOKEN = "securetoken";

    public final static String APPEND_RESULT_CODE = "APPENDRESULT";
    public final static String APPEND_RESULT_MSG = "APPENDMESSAGE";

    public static final String RESULT_HTTP_OK = "";

    public static final String RESULT_CERT_DER = "";
    public static final String RESULT_CERT_PEM = "";
    public static final String RESULT_JWT = "JsonWebToken";
    public static final String RESULT_P7SIGNEDDATA = "p7SignedData";
    public static final String RESULT_P7SIGNEDDATALIST = "p7SignedDataList";
    public static final String RESULT_RVALUE = "RValue";

    public static final String BIZ_REG_1 = "";
    public static final String BIZ_DREG_2 = "";
    public static final String BIZ_AUTH_3 = "";
    public static final String BIZ_CHANGE_4 = "";
    public static final String BIZ_REGCONFIRM_5 = "";
    public static final String BIZ_REREG_6 = "";
    public static final String BIZ_SIMPLE_AUTH_7 = "";

    public static final int BACKGROUND_DEFAULT = 0;
    public static final int BACKGROUND_TRANSLUCENT = -2;
    public static final int BACKGROUND_TRANSPARENT = -1;

    private static OPHandler pushResponseHandler;

    static Context updateContext;
    static Handler updateHandler;
    static int updateType = -1;

    private final String whatKey = "WHAT";
    private OPHandler responseListener;
    private OPHandler internalHandler;

    static {
        pushResponseHandler = new PushHandler();
    }

    public OnePassManager(Context context) {
        responseListener = new ResponseHandler(this);
        internalHandler = new MessageHandler(this);

        OnePassLogger.d(logTag, "OnePassManager", SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            "OnePassManager",
            new StringBuilder()
                .insert(0, AuthPubKey.decodeString(""))
                .append(context.getClass())
                .toString());

        this.context = context;
        setBusy(false);
        DataManager.setServiceKey(this.context.getPackageName());

        lifeCycle = new OPLifeCycle(this);

        OnePassLogger.d(logTag, "OnePassManager", SendUAFResponse.xorDecode(""));
    }

    public OnePassManager(Context context, Handler handler) {
        responseListener = new ResponseHandler(this);
        internalHandler = new MessageHandler(this);

        OnePassLogger.d(logTag, "OnePassManager", AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            "OnePassManager",
            new StringBuilder()
                .insert(0, SendUAFResponse.xorDecode(""))
                .append(context.getClass())
                .toString());

        this.context = context;
        this.responseHandler = handler;
        this.progressResId = 0;
        setBusy(false);
        DataManager.setServiceKey(this.context.getPackageName());

        lifeCycle = new OPLifeCycle(this);

        OnePassLogger.d(logTag, "OnePassManager", AuthPubKey.decodeString(""));
    }

    public static void setOneTouch(boolean onetouch) {
        DataManager.setOneTouch(onetouch);
    }

    /**
     * Do release
     */
    public void release() {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));

        clearState();

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Clears the values of member variables.
     */
    private void clearState() {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        setBusy(false);

        context = null;
        responseHandler = null;
        if (session != null) {
            session.release();
            session = null;
        }
        DataManager.setOptions(null);
        DataManager.setFidoPolicy(null);

        DataManager.setListHelper(null);

        PhoneInfo.clearCache();

        RaonUtil.Release();

        if (pendingRequests != null) {
            if (pendingRequests.size() <= 0) {
                pendingRequests.clear();
            }
            pendingRequests = null;
        }

        uid = "";

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
    }

    public static void setInfoSamsungPass(String appId, String appCertHash) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(appId).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder()
                .insert(0, AuthPubKey.decodeString(""))
                .append(appCertHash)
                .toString());

        AdditionalSPassResponseContext.setAppId(appId);
        AdditionalSPassResponseContext.setAppCertHash(appCertHash);

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Sets the response handler.
     *
     * @param handler
     *     Response handler
     */
    public void setResponseHandler(Handler handler) {
        this.responseHandler = handler;
    }

    /**
     * Initializes basic information.
     *
     * @param topsUrl
     *     TOPS server address
     * @param serverUrl
     *     server address
     * @param profile
     *     profile value
     */
    public void setInitInfo(String topsUrl, String serverUrl, String profile) {
        setInitInfo(topsUrl, serverUrl, profile, "");
    }

    /**
     * Initializes basic information.
     *
     * @param topsUrl
     *     TOPS server address
     * @param serverUrl
     *     server address
     * @param profile
     *     profile value
     * @param userId
     *     user ID
     */
    public void setInitInfo(String topsUrl, String serverUrl, String profile, String userId) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(topsUrl).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(serverUrl).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(profile).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(userId).toString());

        this.topsUrl = topsUrl;
        this.serverUrl = serverUrl;
        this.profile = profile;
        this.userId = userId;
        uid = "";

        DataManager.setLocale(serverUrl);
        DataManager.setAppName(profile);
        DataManager.setServiceInfo(serverUrl, profile, userId);
        DataManager.setAppVersion(new PhoneInfo(context).getAppVersionName());

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Initializes TOPS server address.
     *
     * @param topsUrl
     *     TOPS server address
     */
    public void setTopsUrl(String topsUrl) {
        this.topsUrl = topsUrl;
    }

    /**
     * Allows or forbids the use of custom view.
     *
     * @param enabled
     *     true for using, false for not
     */
    public void enableCustomView(boolean enabled) {
        this.customViewEnabled = enabled;
    }

    /**
     * Initializes UAF request path.
     *
     * @param uafRequestPath
     *     request path
     */
    public static void SetUAFRequestPath(String uafRequestPath) {
        ServerConfig.setUafRequestPath(uafRequestPath);
    }

    /**
     * Initializes UAF response path.
     *
     * @param uafResponsePath
     *     response path
     */
    public static void SetUAFResponsePath(String uafResponsePath) {
        ServerConfig.setUafResponsePath(uafResponsePath);
    }

    /**
     * Initializes device business request path.
     *
     * @param deviceBizPath
     *     device business request path
     */
    public static void SetDeviceBizRequestPath(String deviceBizPath) {
        ServerConfig.setDeviceBizPath(deviceBizPath);
    }

    /**
     * Initializes business request path.
     *
     * @param bizPath
     *     business request path
     */
    public static void SetBizRequestPath(String bizPath) {
        ServerConfig.setBizPath(bizPath);
    }

    /**
     * Initializes token request path.
     *
     * @param tokenPath
     *     token request path
     */
    public static void SetTokenRequestPath(String tokenPath) {
        ServerConfig.setTokenPath(tokenPath);
    }

    /**
     * Set user ID.
     *
     * @param id
     *     User ID
     */
    public void setUserID(String id) {
        this.userId = id;
    }

    /**
     * Initializes progress bar resource ID.
     *
     * @param resId
     *     resource ID
     */
    public void setProgressResID(int resId) {
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(resId).toString());

        this.progressResId = resId;
    }

    /**
     * For comparison of plain data.
     *
     * @param data
     *     plain data to compare
     */
    public void setPlainDataToCompare(byte[][] data) {
        this.plainDataToCompare = data;
    }

    /**
     * For comparison of plain data.
     *
     * @param data
     *     plain data to compare
     */
    public void setPlainDataToCompare(byte[] data) {
        byte[][] temp = new byte[1][];
        temp[0] = data;
        this.plainDataToCompare = temp;
    }

    /**
     * Sets the unique ID.
     *
     * @param uid
     *     Unique ID
     */
    public void setUID(String uid) {
        this.uid = uid;
    }

    /**
     * Sets the title at the top of popup window.
     *
     * @param title
     *     title string
     */
    public static void SetPopupTitle(String title) {
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(title).toString());

        DataManager.setAppTitle(title);
    }

    /**
     * Changes the theme of popup window.
     *
     * @param themeId
     *     theme ID
     */
    public static void SetPopupTheme(int themeId) {
        DataManager.setPopupTheme(themeId);
    }

    /**
     * Returns the FIDO app ID.
     *
     * @param context
     *     application context
     * @return FIDO app ID, or null on failure
     */
    public static String GetAppID(Context context) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));

        String appId = null;
        try {
            appId = UAFFacetID.computeFacetId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }

    /**
     * Returns the device ID.
     *
     * @param context
     *     App Context
     * @return device ID
     */
    public static String GetDeviceID(Context context) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        return DataManager.getDeviceId(context);
    }

    /**
     * Sets the device ID flag for app-to-app use.
     *
     * @param caller
     */
    public static void SetDeviceIDForAppToApp(boolean caller) {
        deviceIdForAppToApp = caller;
    }

    public static boolean GetDeviceIDForAppToApp() {
        return deviceIdForAppToApp;
    }

    /**
     * Changes the fonts.
     *
     * @param iconFont
     *     font of images
     * @param titleFont
     *     font of texts
     */
    public static void SetFont(Typeface iconFont, Typeface titleFont) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));

        DataManager.setIconFont(iconFont);
        DataManager.setTitleFont(titleFont);
    }

    /**
     * Sets the screen mode.
     *
     * @param screenMode
     */
    private static void applySdkMode(int screenMode) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        DataManager.setScreenMode(screenMode);
    }

    /**
     * Sets the verify type.
     *
     * @param verifyType
     *     value from below <ul> <li>AUTHENTICATOR_FINGERPRINT</li> <li>AUTHENTICATOR_IRIS</li> </ul>
     */
    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * Saves Push ID.
     *
     * @param pushId
     *     Push ID
     */
    public static void SetPushID(String pushId) {
        DataManager.setPushId(pushId);
    }

    /**
     * Processes a UAF request.
     *
     * @param msg
     *     UAF request
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int request(String msg, int what) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        if (msg == null || msg.isEmpty()) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        if (responseHandler == null) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        int rc = this.sendRequestMessage(msg, -1, what);

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return rc;
    }

    /**
     * Processes a UAF request with Push content.
     *
     * @param b
     *     UAF request + TOPS address
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int requestByPush(Bundle b, int what) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        if (b == null) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        if (responseHandler == null) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        String msg = b.getString("");
        this.topsUrl = b.getString(AuthPubKey.decodeString(""));

        int rc = this.sendRequestMessage(msg, -1, what);
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return rc;
    }

    /**
     * Processes a UAF request from a QR message.
     *
     * @param qrString
     *     QR message
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int requestByQR(String qrString, int what) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(what).toString());
        if (qrString == null || qrString.isEmpty()) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(qrString).toString());

        if (responseHandler == null) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        int rc = 0;
        try {
            LogTexts aData = QrParser.parse(qrString);
            this.topsUrl = aData.topsUrl;
            rc = this.sendRequestMessage(aData.request, -1, what);
        } catch (OPException e) {
            OnePassLogger.e(
                logTag,
                AuthPubKey.decodeString(""),
                new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(e.getMessage()).toString());
            rc = e.getCode();
        }

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return rc;
    }

    /**
     * Requests the plain data of a UAF request.
     *
     * @param msg
     *     UAF request
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int getPlainData(String msg, int what) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        if (msg == null || msg.isEmpty()) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        if (responseHandler == null) {
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        int rc = this.sendRequestMessage(msg, 7, what);
        plainDataRequested = true;
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return rc;
    }

    /**
     * Sends a UAF request to the internal handler.
     *
     * @param msg
     *     UAF request
     * @param flowType
     *     process type (-1 for a plain request)
     * @param what
     *     message type of the response
     * @return Result code
     */
    private int sendRequestMessage(String msg, int flowType, int what) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        RaonUtil.checkTimeStart(AuthPubKey.decodeString(""));
        RaonUtil.checkTimeStart(SendUAFResponse.xorDecode(""));

        if (isBusy()) {
            OnePassLogger.e(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return OPResultCode.ERROR_ALREADY_PROCESSING;
        }

        setBusy(true);

        Bundle b = new Bundle();
        b.putString(AuthPubKey.decodeString(""), msg);
        b.putInt(SendUAFResponse.xorDecode(""), flowType);
        b.putInt(whatKey, what);

        Message msgs = internalHandler.obtainMessage();
        msgs.what = requestMsg;
        msgs.setData(b);
        internalHandler.sendMessage(msgs);

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return RESULT_OK;
    }

    /**
     * Sends a transaction request to the internal handler.
     *
     * @param serviceTranID
     *     Transaction ID
     * @param uafData
     *     UAF JSon Payload data
     * @param type
     *     Type
     * @param tMsg
     *     additional data
     * @param what
     *     message type of the response
     * @return Result code
     */
    private int sendTransaction(String serviceTranID, String uafData, String type, Bundle tMsg, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(serviceTranID).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(uafData).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(type).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(tMsg).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(what).toString());

        if (isBusy()) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_ALREADY_PROCESSING;
        }

        setBusy(true);

        Bundle b = new Bundle();
        b.putString(SendUAFResponse.xorDecode(""), serviceTranID);
        b.putString(AuthPubKey.decodeString(""), uafData);
        b.putString(SendUAFResponse.xorDecode(""), type);

        b.putBundle(AuthPubKey.decodeString(""), tMsg);
        b.putInt(whatKey, what);

        Message msgs = internalHandler.obtainMessage();
        msgs.what = registrationMsg;
        msgs.setData(b);

        internalHandler.sendMessage(msgs);

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return RESULT_OK;
    }

    /**
     * Registers a pending request under a service transaction ID.
     *
     * @param what
     *     message type of the response
     * @param serviceTransactionID
     *     Service transaction ID, generated if null or empty
     * @return Service transaction ID
     */
    String registerPendingRequest(int what, String serviceTransactionID) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(what).toString());

        if (pendingRequests == null) {
            pendingRequests = new HashMap<String, Object>();
        }

        if (serviceTransactionID == null || serviceTransactionID.isEmpty()) {
            serviceTransactionID = new KeyRequestBuilder().createTransactionId();
        }

        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(serviceTransactionID).toString());

        PendingRequest processInfo = new PendingRequest(responseHandler, what);
        pendingRequests.put(serviceTransactionID, processInfo);

        currentRequest = processInfo;

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return serviceTransactionID;
    }

    /**
     * Gets the pending request of a service transaction ID.
     *
     * @param serviceTransactionID
     *     Service transaction ID
     * @param finished
     *     If true, removes it from the map
     * @return pending request
     */
    private static PendingRequest takePendingRequest(String serviceTransactionID, boolean finished) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));

        if (pendingRequests == null) {
            OnePassLogger.w(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return currentRequest;
        }

        PendingRequest temp = (PendingRequest) pendingRequests.get(serviceTransactionID);
        if (finished) {
            pendingRequests.remove(serviceTransactionID);
        }

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return temp;
    }

    /**
     * Transmits the result to the app via the registered handler.
     *
     * @param serviceTransactionId
     *     Service transaction ID
     * @param bundle
     *     Response bundle
     */
    public static void ResponseToApp(String serviceTransactionId, Bundle bundle) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder()
                .insert(0, SendUAFResponse.xorDecode(""))
                .append(serviceTransactionId)
                .toString());
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(bundle).toString());

        DataManager.setUserName(null);

        setBusy(false);

        PendingRequest request = takePendingRequest(serviceTransactionId, true);
        currentRequest = null;
        if (request == null) {
            OnePassLogger.w(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
            return;
        }

        Handler handler = request.handler;
        Message m = handler.obtainMessage();
        m.setData(bundle);
        m.what = request.what;
        handler.sendMessage(m);

        RaonUtil.checkTimeEnd(AuthPubKey.decodeString(""));
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * requests registration.
     *
     * @param serviceTranID
     *     Transaction ID
     * @param uafData
     *     UAF JSon Payload data
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int registration(String serviceTranID, String uafData, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return sendTransaction(serviceTranID, uafData, "", null, what);
    }

    /**
     * requests authentication.
     *
     * @param serviceTranID
     *     Transaction ID
     * @param uafData
     *     UAF JSon Payload data
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int authentication(String serviceTranID, String uafData, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));

        return sendTransaction(serviceTranID, uafData, "", null, what);
    }

    /**
     * requests deregistration.
     *
     * @param serviceTranID
     *     Transaction ID
     * @param uafData
     *     UAF JSon Payload data
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int deregistration(String serviceTranID, String uafData, int what) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        return sendTransaction(serviceTranID, uafData, "", null, what);
    }

    /**
     * Creates a new service transaction ID.
     *
     * @return Service transaction ID
     */
    public String getServiceTranId() {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        KeyRequestBuilder krb = new KeyRequestBuilder();
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return krb.createTransactionId();
    }

    /**
     * Checks whether the device supports the given AAIDs.
     *
     * @param aaids
     *     AAID list
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int isSupportedDevice(String[] aaids, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));

        if (aaids == null || aaids.length <= 0 || what < 0) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        if (isBusy()) {
            // 중복 요청 방지
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_ALREADY_PROCESSING;
        }
        setBusy(true);

        Bundle b = new Bundle();
        b.putStringArray(SendUAFResponse.xorDecode(""), aaids);
        b.putInt(whatKey, what);

        Message msg = internalHandler.obtainMessage();
        msg.what = supportedDeviceMsg;
        msg.setData(b);

        internalHandler.sendMessage(msg);

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return RESULT_OK;
    }

    /**
     * Manually updates device information.
     *
     * @param context
     *     context
     * @param callbackHandler
     *     Response handler
     * @param what
     *     message type of the response
     * @param serverUrl
     *     server address
     */
    public static void UpdateDeviceInfo(Context context, Handler callbackHandler, int what, String serverUrl) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        RegistrationPush("", context, callbackHandler, what, serverUrl);
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Manually updates device information.
     *
     * @param pushId
     *     Push ID
     * @param what
     *     message type of the response
     */
    public void registrationPush(String pushId, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(pushId).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(what).toString());

        updateType = what;

        DeviceInfoUpdateContext deviceInfoContext = new DeviceInfoUpdateContext();
        deviceInfoContext.init(context);

        deviceInfoContext.setPushId(pushId);
        String sendingMsg = deviceInfoContext.toJSON();
        if (sendingMsg != null && !sendingMsg.isEmpty()) {
            String url = ServerConfig.getDeviceUrl();

            RaonHttpRequest.response(context, url, SendUAFResponse.xorDecode(""), sendingMsg, responseListener);
        }

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
    }

    /**
     * Manually updates device information.
     *
     * @param pushId
     *     Push ID
     * @param context
     *     context
     * @param callbackHandler
     *     Response handler
     * @param what
     *     message type of the response
     * @param serverUrl
     *     server address
     */
    public static void RegistrationPush(
        String pushId, Context context, Handler callbackHandler, int what, String serverUrl) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(pushId).toString());
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(what).toString());
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(serverUrl).toString());

        updateContext = context;
        updateHandler = callbackHandler;
        updateType = what;

        DeviceInfoUpdateContext deviceInfoContext = new DeviceInfoUpdateContext();
        deviceInfoContext.init(context);

        deviceInfoContext.setPushId(pushId);
        String sendingMsg = deviceInfoContext.toJSON();
        if (sendingMsg != null && !sendingMsg.isEmpty()) {
            String url = new StringBuilder().insert(0, serverUrl).append(ServerConfig.getDeviceBizUrl()).toString();
            RaonHttpRequest.response(context, url, AuthPubKey.decodeString(""), sendingMsg, pushResponseHandler);
        }
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Updates device information.
     *
     * @param what
     *     message type of the response
     */
    public void updateDeviceInfo(int what) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(what).toString());

        registrationPush("", what);
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
    }

    /**
     * Enables or disables the cancel popup.
     *
     * @param use
     *     true to enable
     */
    public static void EnableCancelPopup(boolean use) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(use).toString());

        ServerConfig.setCancelPopupEnabled(use);
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
    }

    /**
     * Enables or disables the back key.
     *
     * @param use
     *     When set to True, can use back key.
     */
    public static void EnableBackKey(boolean use) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(use).toString());

        ServerConfig.setBackKeyEnabled(use);
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Sets permission check.
     *
     * @param use
     *     true to check permissions
     */
    public static void SetCheckSelfPermission(boolean use) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(use).toString());

        ServerConfig.setCheckSelfPermission(use);
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
    }

    /**
     * Enables or disables writing the log.
     *
     * @param use
     *     true to write the log
     */
    public static void SetWriteableLog(boolean use) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));

        OPLoggerManager.SetIsWritableLog(use);
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Enables or disables writing the log.
     *
     * @param use
     *     true to write the log
     * @param serverName
     *     log name
     */
    public static void SetWriteableLog(boolean use, String serverName) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OPLoggerManager.SetIsWritableLog(use);

        ServerConfig.setServerName(serverName);

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * This function is no longer used.
     *
     * @see OnePassManager#SetCACertificate(byte[])
     * @param use
     */
    @Deprecated
    public static void SetVerifyServerCertChain(boolean use) { }

    /**
     * This function is no longer used.
     *
     * @see OnePassManager#SetCACertificate(byte[])
     * @param use
     * @param signature
     */
    @Deprecated
    public static void SetVerifyServerCertChain(boolean use, byte[] signature) { }

    /**
     * Sets CA certificate.
     *
     * @param certificate
     *     certificate
     */
    public static void SetCACertificate(byte[] certificate) {
        DataManager.setCaCertificate(certificate);
    }

    /**
     * Sets the host name to verify.
     *
     * @param verifyHostName
     *     host name
     */
    public static void SetVerifyHostName(String verifyHostName) {
        ServerConfig.setVerifyHostName(verifyHostName);
    }

    public static String GetVersion() {
        return "";
    }

    /**
     * Saves token Byte Array.
     *
     * @param id
     *     User's ID
     * @param data
     *     Contains token
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int saveTokenByteArray(String id, byte[] data, int what) {
        return saveTokenBytes(id, data, 2, what);
    }

    /**
     * Saves token String.
     *
     * @param id
     *     User's ID
     * @param data
     *     Contains token
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int saveToken(String id, String data, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));

        if (id == null || id.length() <= 0) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }
        if (checkTokenExists(id) == OPResultCode.ERROR_TOKEN_ALREADYEXISTS) {
            OnePassLogger.i(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        }

        byte[] bytToken;
        try {
            bytToken = data.getBytes(OPAuthKeyManager.charsetName);
        } catch (Exception e) {
            OnePassLogger.e(
                logTag,
                SendUAFResponse.xorDecode(""),
                new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_NORMAL_EXCEPTION;
        }
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return saveTokenBytes(id, bytToken, 1, what);
    }

    /**
     * Save token method.
     *
     * @param id
     *     User's ID
     * @param data
     *     Contains raw data
     * @param dataType
     *     1: String token 2: Byte Array type
     * @param what
     *     message type of the response
     * @return Result code
     */
    private int saveTokenBytes(String id, byte[] data, int dataType, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        if (id == null || id.length() <= 0) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        if (checkTokenExists(id) == OPResultCode.ERROR_TOKEN_ALREADYEXISTS) {
            OnePassLogger.i(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        }

        if (data.length > maxPlainDataLength) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.e(
                logTag,
                SendUAFResponse.xorDecode(""),
                new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(data.length).toString());
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_EXCEEDED_DATA;
        }

        OPAuthKeyManager aTokenManager = new OPAuthKeyManager(context);
        int rc = RESULT_OK;
        try {
            aTokenManager.importKey(id, data);
        } catch (OPException e) {
            OnePassLogger.e(
                logTag,
                SendUAFResponse.xorDecode(""),
                new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(e.getMessage()).toString());
            rc = e.getCode();
        }

        if (rc != RESULT_OK) {
            OnePassLogger.e(
                logTag,
                SendUAFResponse.xorDecode(""),
                new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(rc).toString());
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return rc;
        }

        String tranId = new KeyRequestBuilder().createTransactionId();
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(tranId).toString());
        OPAuthKeyManager.setAccountInfo(id, dataType);
        rc = sendTransaction(tranId, "", "", null, what);

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return rc;
    }

    /**
     * Requests the String token.
     *
     * @param id
     *     User's ID
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int getToken(String id, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        int statusCode = fetchToken(id, 1, what);
        return statusCode;
    }

    /**
     * Request Byte Array type token.
     *
     * @param id
     *     User's ID
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int getTokenByteArray(String id, int what) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        int statusCode = fetchToken(id, 2, what);
        return statusCode;
    }

    /**
     * Requests the token.
     *
     * @param id
     *     User's ID
     * @param getType
     *     1: String token 2: Byte Array type
     * @param what
     *     message type of the response
     * @return Result code
     */
    private int fetchToken(String id, int getType, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(id).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(getType).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(what).toString());

        if (id == null || id.length() <= 0) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        if (checkTokenExists(id) == OPResultCode.ERROR_TOKEN_NOTEXISTS) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_TOKEN_NOTEXISTS;
        }

        KeyRequestBuilder krb = new KeyRequestBuilder();
        String tranId = krb.createTransactionId();
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(tranId).toString());
        OPAuthKeyManager.setAccountInfo(id, getType);
        int rc = sendTransaction(tranId, "", SendUAFResponse.xorDecode(""), null, what);

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return rc;
    }

    /**
     * Deletes the token.
     *
     * @param id
     *     User's ID
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int deleteToken(String id, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        if (id == null || id.isEmpty()) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        OPAuthKeyManager aTokenManager = new OPAuthKeyManager(context);
        aTokenManager.selectAccount(id);
        KeyRequestBuilder krb = new KeyRequestBuilder();
        String tranId = krb.createTransactionId();
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(tranId).toString());

        Bundle b = new Bundle();
        b.putString(SendUAFResponse.xorDecode(""), id);

        int rc = sendTransaction(tranId, "", AuthPubKey.decodeString(""), b, what);

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return rc;
    }

    /**
     * Checks the existence of token.
     *
     * @param id
     *     User's ID
     * @return 6041 if a token exists, 6042 if not, or an error code
     */
    public int checkToken(String id) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(id).toString());

        int rc = OPResultCode.ERROR_NORMAL_EXCEPTION;

        try {
            if (id == null || id.length() <= 0) {
                OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
                OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
                return OPResultCode.ERROR_PARAM_INVALID;
            }

            rc = checkTokenExists(id);
        } catch (Exception e) {
            OnePassLogger.e(
                logTag,
                SendUAFResponse.xorDecode(""),
                new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(e.getMessage()).toString());
        }

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return rc;
    }

    /**
     * Checks the existence of token.
     *
     * @param userID
     *     User's ID
     * @return 6041 if a token exists, 6042 if not
     */
    private int checkTokenExists(String userID) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(userID).toString());

        int rc = OPResultCode.ERROR_TOKEN_NOTEXISTS;
        AuthDataStore accData = new AuthDataStore(context);
        String storedKey = accData.getStoredToken(userID);
        if (storedKey != null && !storedKey.isEmpty() && storedKey.length() > 0) {
            rc = OPResultCode.ERROR_TOKEN_ALREADYEXISTS;
        }

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        return rc;
    }

    /**
     * Sets the SSLSocketFactory object for HTTPS connections.
     *
     * @param aFactory
     *     socket factory
     */
    public static void SetSSLSocketFactory(SSLSocketFactory aFactory) {
        sslSocketFactory = aFactory;
        RaonHttpManager.setSSLSocketFactory(aFactory);
    }

    /**
     * Gets SSLSocketFactory object.
     */
    public static SSLSocketFactory GetSSLSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Sets the plain data visibility.
     *
     * @param visible
     *     visibility flag
     * @param charset
     *     plain data charset
     */
    public void setPlainDataVisible(boolean visible, String charset) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(visible).toString());
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(charset).toString());
        plainDataVisible = visible;
        plainDataCharset = charset;
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Returns current busy/free state.
     *
     * @return Current state
     */
    private static boolean isBusy() {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(busy).toString());
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return busy;
    }

    /**
     * Maintains busy state.
     *
     * @param BusyState
     *     true-busy mode, false-free mode
     */
    static void setBusy(boolean BusyState) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(BusyState).toString());
        busy = BusyState;

        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Set the status bar as light mode.
     *
     * @param value
     *     True = light mode
     */
    public static void SetLightStatusBar(boolean value) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(value).toString());
        lightStatusBar = value;
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
    }

    /**
     * Get the value of status bar as light mode.
     *
     * @return the value of status bar as light mode
     */
    public static boolean GetLightStatusBar() {
        return lightStatusBar;
    }

    /**
     * Sets the color of the navigation bar.
     *
     * @param color
     *     navigation bar color
     * @param isLight
     *     true if the navigation bar is light
     */
    public static void SetNavigationBarColor(int color, boolean isLight) {
        navigationBarColor = color;
        lightNavigationBar = isLight;
    }

    /**
     * Returns the color of the navigation bar.
     */
    public static int GetNavigationBarColor() {
        return navigationBarColor;
    }

    /**
     * Returns whether the navigation bar is light.
     */
    public static Boolean IsLightNavigationBar() {
        return lightNavigationBar;
    }

    /**
     * Set color resource of status bar, applied by ChangeStatusBarColor.
     *
     * @param colorID
     *     R.color.xxx
     */
    public static void SetStatusBarColor(int colorID) {
        statusBarColor = colorID;
    }

    /**
     * Change color of status bar.
     *
     * @param activity
     *     Activity need to change status bar color.
     */
    public static void ChangeStatusBarColor(Activity activity) {
        if (statusBarColor > 0) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(statusBarColor));
        }
    }

    /**
     * Allows or forbids collecting of personal information.
     *
     * @param value
     *     true to allow
     */
    public static void EnableCollectingPersonalInfo(boolean value) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(value).toString());
        DataManager.setCollectingPersonalInfo(value);
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Allows or forbids collecting of UICCID.
     *
     * @param value
     *     true to allow
     */
    public static void EnableCollectingUICCID(boolean value) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(value).toString());
        DataManager.setCollectingUiccId(value);
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Registers a pending request for ASM process status messages; a value of 0 or less clears it.
     *
     * @param asmProcessStatus
     *     message type of the status messages
     */
    public void setCheckASMProcessStatus(int asmProcessStatus) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(asmProcessStatus).toString());

        if (asmProcessStatus > 0) {
            asmTranId = registerPendingRequest(asmProcessStatus, null);
        } else {
            asmTranId = null;
        }
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Sets the SDK option.
     *
     * @param value
     *     SDK option
     */
    private static void applySdkOption(int value) {
        DataManager.setAnimationStyle(value);
    }

    @Deprecated
    public static void SetHttpConnectionTimeout(int connectionTimeoutSec, int readTimeoutSec) {
        RaonHttpManager.setConnectionTimeoutSec(connectionTimeoutSec);
        RaonHttpManager.setReadTimeoutSec(readTimeoutSec);
    }

    public static void PrepareInit(Context context) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
    }

    /**
     * Requests the transaction content of a UAF request.
     *
     * @param serviceTransactionId
     *     UAF request
     * @param what
     *     message type of the response
     * @return Result code
     */
    public int getTransactionContent(String serviceTransactionId, int what) {
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(what).toString());

        if (serviceTransactionId == null || serviceTransactionId.isEmpty()) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }
        OnePassLogger.i(
            logTag,
            SendUAFResponse.xorDecode(""),
            new StringBuilder().insert(0, AuthPubKey.decodeString("")).append(serviceTransactionId).toString());

        if (responseHandler == null) {
            OnePassLogger.e(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
            return OPResultCode.ERROR_PARAM_INVALID;
        }

        int rc = this.sendRequestMessage(serviceTransactionId, 9, what);
        plainDataRequested = true;
        OnePassLogger.d(logTag, SendUAFResponse.xorDecode(""), AuthPubKey.decodeString(""));
        return rc;
    }

    /**
     * Sets the ASM list UI helper.
     *
     * @param helper
     *     ASM list UI helper
     */
    public void setASMListUIHelper(IOnePassAsmListUIHelper helper) {
        DataManager.setListHelper(helper);
    }

    /**
     * Sets the allowed local AAIDs.
     *
     * @param whiteListAAIDs
     *     Allowed list of AAIDs
     */
    public static void SetLocalAAIDAllowList(String[] whiteListAAIDs) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        DataManager.setLocalAaidAllowList(whiteListAAIDs);
    }

    /**
     * Creates the SvcTrChallenge as Base64URL-encoded SHA-256 of the given value.
     *
     * @param svcTrID
     *     service transaction ID
     * @return Base64URL-encoded SHA-256
     */
    public static String makeSvcTrChallenge(String svcTrID) throws OPException {
        try {
            String sha256 = OPBase64URLHelper.encodeToString(OPSha256.digest(svcTrID.getBytes("UTF-8")));
            return sha256;
        } catch (UnsupportedEncodingException e) {
            throw new OPException(e.getMessage());
        }
    }

    /**
     * Set user device Id.
     *
     * @param uid
     *     device Id
     * @param appContext
     *     application Context
     */
    public static void SetDeviceID(String uid, Context appContext) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
        OnePassLogger.i(
            logTag,
            AuthPubKey.decodeString(""),
            new StringBuilder().insert(0, SendUAFResponse.xorDecode("")).append(uid).toString());
        RaonUtil.SetDeviceID(uid, appContext);
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
    }

    @Override
    public void onStopBackground(boolean enabled) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));

        if (lifeCycle != null) {
            lifeCycle.removeObserver();
        }

        if (!customViewEnabled && session != null) {
            session.cancel();
        }
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), SendUAFResponse.xorDecode(""));
    }
}
