/*
 * Runs one UAF authentication round for a job description that the caller passes to startRequest.
 * The job's append list is reduced to a jobType and an issueType, and for p7Sign jobs the
 * transactions can be checked against caller-given bytes or first shown in a plain-view activity.
 * The request is then posted over HTTP. When the authenticator activity result arrives in
 * handleActivityResult, the UAF response is either posted straight away or first used to issue or
 * update a certificate through a cert manager that reports back to certHandler. Fields carry state
 * between these steps, and sendResultMessage packs the outcome into one Message for replyHandler
 * and then clears the session.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Base64;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.OPHandler;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.common.crypto.OPSha256;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.wellavik.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.wellavik.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.wellavik.onepass.biocertmanager.OPPrivateCertManager2;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.AppendJobProcessor;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.KeyRequestBuilder;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomChallengeContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomDataResContext;
import com.dalleria.wellavik.onepass.sdk.context.ReportP7SignContext;
import com.dalleria.wellavik.onepass.sdk.error.UafException;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorEntry;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.OPAuthKeyManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the mutable state of a single authentication run, so the fields only make sense in call
 * order: startRequest, then the activity result, then the response post, then sendResultMessage.
 * Because clearSession nulls context after a result is sent, the instance cannot drive another
 * context-dependent request afterwards.
 */
public class OPAuthentication extends BaseOperation {
    /**
     * Both jobType and issueType are reset to "" and refilled by resolveJobType on every
     * startRequest, from the first append job with a recognised name; most later branches key off
     * these two values.
     */
    String jobType = "";
    String issueType = "";
    /**
     * Set in startRequest after the request is built; resolveJobType, verifyTransactions,
     * launchPlainView, prepareServiceContext and sendResultMessage all read it without a null
     * check, so startRequest has to run first.
     */
    InfoJob infoJob;
    /**
     * Raw authenticator message from the activity result. The issue-cert paths read it through
     * extractSignAssertion to find the AAID; clearSession nulls it.
     */
    String uafResponse;
    /**
     * Replaced in sendUafResponse with the ASM's new custom challenge when needsCustomChallenge
     * allows it. If set, it is attached to the posted response and serialised into the additional
     * info by prepareServiceContext.
     */
    CustomChallengeContext customChallenge;
    /**
     * Parsed from the activity result bundle only when that bundle carries ASM data, so it keeps
     * any earlier value otherwise; sendResultMessage takes the signed data, list and multi-sign
     * data from it.
     */
    private ResponseDataFromASMContext asmResponse;
    /**
     * Token strings from the activity result; sendUafResponse attaches them only when the array is
     * non-null and has at least one entry.
     */
    private String[] authTokens = null;
    /**
     * Byte arrays the transactions must match one for one; null turns the check in
     * verifyTransactions off.
     */
    private byte[][] transactionHashes = null;

    /**
     * Stays false unless setPlainViewAllowed(true) is called, and while false launchPlainView
     * always returns false, so the request goes out without a plain-view step.
     */
    private boolean plainViewAllowed = false;
    /**
     * Forwarded to the plain-view activity together with the transaction text.
     */
    private String charset = "UTF-8";
    private static final String TAG = "OPAuthentication";

    /**
     * The "what" code handed to a cert manager's issue call together with certHandler, so the
     * handler can tell an issue result from an update result.
     */
    public static final int ISSUE_CERT_WHAT = 1000;
    /**
     * The "what" code handed with certHandler to the helper's update call in requestUpdateCert.
     */
    public static final int UPDATE_CERT_WHAT = 1001;
    /**
     * Put into the plain-view intent and matched in handleActivityResult to pick the branch that
     * sends the held request.
     */
    public static final int PLAIN_VIEW_REQUEST_CODE = 10002;
    /**
     * While the plain view is open this holds the prepared request JSON. The
     * PLAIN_VIEW_REQUEST_CODE branch posts it on result 1200 and sets it to null on either
     * outcome.
     */
    String json = "";
    /**
     * Private certificate taken from asmResponse on the updateCert path. sendResultMessage adds it
     * to the result bundle in two encodings and then passes it to initByteArray, as clearSession
     * also does.
     */
    byte[] certificate = null;
    /**
     * Output of KeyRequestBuilder when buildChallenge runs for the matching main job or for
     * bioTokenSelect. It goes into the extra bundle for the custom data, and sendResultMessage
     * later uses it to decode a secure token or sets it as the bio key manager's user key.
     */
    private String authData;

    private String userName;
    private String deviceId;
    /**
     * Receives the Message with the result Bundle; sendResultMessage is the only method here that
     * posts to it.
     */
    private Handler replyHandler;
    /**
     * jsonWebToken and sessionKey are package-visible and set outside this file. sendResultMessage
     * copies each into the bundle when it is non-empty and then nulls it, so a value is delivered
     * at most once.
     */
    String jsonWebToken = null;
    String sessionKey = null;

    /**
     * Callback for posts to the UAF request URL with type 1, from startRequest or after the plain
     * view returns 1200.
     */
    IRaonHTTPCallback responseCallback = new AuthHttpCallback(this);

    /**
     * Stores the user, device and reply handler used by the request context and the reply. infoJob
     * and authTokens start null, so startRequest must supply the job before any other step.
     */
    OPAuthentication(Context context, String userName, String deviceId, Handler replyHandler) {
        OnePassLogger.d(TAG, "OPAuthentication", MetadataStatement.xorDecode(""));
        OnePassLogger.i(TAG, "OPAuthentication", DiscoveryData.xorDecode("") + userName);
        OnePassLogger.i(TAG, "OPAuthentication", MetadataStatement.xorDecode("") + deviceId);
        this.context = context;
        this.userName = userName;
        this.deviceId = deviceId;
        this.replyHandler = replyHandler;
        this.infoJob = null;
        this.authTokens = null;
        OnePassLogger.d(TAG, "OPAuthentication", DiscoveryData.xorDecode(""));
    }

    /**
     * Result handler object built around this instance; its handling code is not in this file.
     */
    OPHandler resultHandler = new SdkResultHandler(this);

    /**
     * Callback for the post to the UAF response URL with type 2 in sendUafResponse, which is
     * separate from the request-phase callback.
     */
    private IRaonHTTPCallback authCallback = new UafHttpCallback(this);

    /**
     * Passed to every issue and update call in this file along with ISSUE_CERT_WHAT or
     * UPDATE_CERT_WHAT, so cert manager results come back through it.
     */
    OPHandler certHandler = new CertHandler(this);

    /**
     * Public handler built around this instance for use by other SDK components.
     */
    public OPHandler sdkHandler = new SdkHandler(this);

    /**
     * Dispatches on requestCode: 3502 carries the authenticator outcome and
     * PLAIN_VIEW_REQUEST_CODE carries the plain-view decision. Any other code only produces the
     * entry and exit logs and sends no reply.
     */
    public void handleActivityResult(int requestCode, int resultCode, Bundle bundle) {
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + requestCode);
        OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + resultCode);
        OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + bundle);
        if (requestCode == 3502) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Only the UAF_OPERATION_RESULT intent type is processed. Any other type, or a
                    // null message, falls through without a reply, so the caller keeps waiting.
                    String string = bundle.getString("UAFIntentType");
                    if ("UAF_OPERATION_RESULT".equalsIgnoreCase(string)) {
                        short s = bundle.getShort("errorCode");
                        // A non-zero errorCode ends the run, and the short value itself becomes
                        // the result code passed to notifyError; for example, errorCode 10 is
                        // reported with RESULT 10.
                        if (s != 0) {
                            ignoreMessage(MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + s);
                            notifyError(s, MetadataStatement.xorDecode(""));
                            return;
                        }
                        String message = bundle.getString("message");
                        if (message != null) {
                            // Tokens and ASM data are read before routing, because sendUafResponse
                            // and the cert paths depend on authTokens and asmResponse being
                            // current.
                            this.authTokens = bundle.getStringArray(DiscoveryData.xorDecode(""));

                            String asmData = bundle.getString(MetadataStatement.xorDecode(""));
                            if (asmData != null) {
                                this.asmResponse = ResponseDataFromASMContext.fromJSON(asmData);
                            }
                            // Stored so requestIssueCert and requestPrivateIssueCert can pull the
                            // AAID out of it through extractSignAssertion.
                            this.uafResponse = message;
                            // The cert jobs do not send the response here. They start an issue or
                            // update whose result goes to certHandler, and the response is sent
                            // later with the bio-cert data. Every other job sends at once with a
                            // null bio-cert context.
                            if ("issueCert".equals(this.jobType) && "".equals(this.issueType)) {
                                requestIssueCert();
                            } else if ("issueCert".equals(this.jobType) && DiscoveryData.xorDecode("").equals(this.issueType)) {
                                requestPrivateIssueCert();
                            } else if ("updateCert".equals(this.jobType) && ("".equals(this.issueType) || MetadataStatement.xorDecode("").equals(this.issueType))) {
                                requestUpdateCert();
                            } else {
                                sendUafResponse(message, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(6020, e.getMessage());
                }
            } else {
                // On a non-OK result the errorCode is read only for the ignored message. The
                // caller always receives 6000, and because the message is null notifyError fills
                // in the default text for 6000.
                if (bundle != null) {
                    short s = bundle.getShort("errorCode");
                    ignoreMessage(DiscoveryData.xorDecode(""), UafException.toErrorMessage(s));
                }
                notifyError(6000, null);
            }
        } else if (requestCode == PLAIN_VIEW_REQUEST_CODE) {
            // Defaults to 3 when the bundle has no RESULT. Unlike the cancel path of the 3502
            // branch, this branch reads the bundle without a null check.
            int result = bundle.getInt("RESULT", 3);
            String resultMsg = bundle.getString("resultMsg");
            // On 1200 the request that startRequest held back in json is posted now, in the same
            // way startRequest posts it when no plain view is shown.
            if (result == 1200) {
                RaonHttpRequest.response(this.context, ServerConfig.getUafRequestUrl(), 1, this.json, this.responseCallback);
            } else {
                notifyError(result, resultMsg);
            }
            // Cleared on both outcomes so a repeated plain-view result cannot post the same
            // request twice.
            this.json = null;
        }
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
    }

    /**
     * Builds the response body from the authenticator message and adds the optional tokens, cert
     * data and custom challenge before posting it. additionalBioCertResponseContext is whatever
     * the cert path produced, or null when called from handleActivityResult.
     */
    public void sendUafResponse(String uafMessage, AdditionalBioCertResponseContext additionalBioCertResponseContext) {
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + uafMessage);
        UAFMessage messageFromProtocol;
        try {
            // A message that does not parse stops the run with 6020 before any HTTP call is made.
            messageFromProtocol = UAFMessage.fromJson(uafMessage);
        } catch (Exception e) {
            notifyError(6020, e.getMessage());
            OnePassLogger.e(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + e.getMessage());
            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
            return;
        }
        SendUAFResponse sendUafResponse = new SendUAFResponse();
        sendUafResponse.setUafResponse(messageFromProtocol.getUafProtocolMessage());

        if (this.authTokens != null && this.authTokens.length > 0) {
            AdditionalSPassResponseContext additionalSPassResponseContext = new AdditionalSPassResponseContext();
            additionalSPassResponseContext.setAuthToken(this.authTokens);
            sendUafResponse.setSpass(additionalSPassResponseContext);
        }

        // issueType decides which cert data goes into the response. One group of issue types pulls
        // the multi-signed data (p7Sign) or the private certificate (updateCert) out of
        // asmResponse. In the other case, issueCert and updateCert attach the context passed in by
        // the caller of this method.
        if (!"".equals(this.issueType) && !MetadataStatement.xorDecode("").equals(this.issueType)) {

            if ("".equals(this.issueType)) {
                if ("p7Sign".equals(this.jobType)) {

                    // When multi-signed data is present it is wrapped in a report whose trId is
                    // DataManager's user name, and that report goes in as the private-sign info.
                    if (this.asmResponse.getMultiSignedData() != null) {
                        OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));

                        ReportP7SignContext reportP7SignContext = new ReportP7SignContext();
                        reportP7SignContext.setMultiSignedData(this.asmResponse.getMultiSignedData());

                        reportP7SignContext.setTrId(DataManager.getUserName());
                        reportP7SignContext.setResultCode("");
                        reportP7SignContext.setResultMessage(DiscoveryData.xorDecode(""));
                        sendUafResponse.setPrivSignInfo(reportP7SignContext);
                    }
                } else if ("updateCert".equals(this.jobType)) {
                    // The certificate is kept in the field so sendResultMessage can return it
                    // later. The public-key hash sent is the Base64URL form of the 32-byte SHA-256
                    // digest of the public-key info bytes.
                    this.certificate = this.asmResponse.getPrivateCertificate();
                    byte[] privPubkeyInfo = this.asmResponse.getPrivateSequencePubkeyInfo();
                    if (this.certificate != null && privPubkeyInfo != null) {
                        OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                        try {
                            AdditionalBioCertResponseContext bioCert = new AdditionalBioCertResponseContext();
                            bioCert.setPukHash(OPBase64URLHelper.encodeToString(OPSha256.digest(privPubkeyInfo)));
                            bioCert.setCertificate(OPBase64URLHelper.encodeToString(this.certificate));
                            sendUafResponse.setBioCert(bioCert);
                        } catch (Exception e2) {
                            OnePassLogger.e(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + e2.toString());
                        }
                    }
                }
            }
        } else if ("issueCert".equals(this.jobType) || "updateCert".equals(this.jobType)) {
            OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            sendUafResponse.setBioCert(additionalBioCertResponseContext);
        }

        // When needsCustomChallenge is true and the ASM supplied a new custom challenge, that
        // challenge replaces the stored one. Otherwise the earlier challenge, possibly null, is
        // kept.
        if (needsCustomChallenge()) {
            String newChallenge = this.asmResponse.getNewcustomchallenge();
            if (newChallenge != null) {
                this.customChallenge = CustomChallengeContext.fromJSON(newChallenge);
            }
        }
        if (this.customChallenge != null) {
            sendUafResponse.setCustomChallenge(this.customChallenge);
        } else {
            OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        }

        String requestBody = sendUafResponse.toJSON();

        // Type 2 and authCallback mark this as the response phase, compared with type 1 and
        // responseCallback for the request.
        RaonHttpRequest.response(this.context, ServerConfig.getUafResponseUrl(), 2, requestBody, this.authCallback);
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
    }

    /**
     * Writes two debug log lines and does nothing else: no reply is sent and nothing is thrown,
     * despite the throws clause.
     */
    public void onErrorCode(short s, String str) throws UafException {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
    }

    /**
     * Builds the GetUAFRequest JSON first, then records the job, derives jobType and issueType,
     * and checks the transactions. After that it either posts the request or hands it to the plain
     * view. Ordering matters, because verifyTransactions and launchPlainView read jobType.
     */
    public void startRequest(InfoJob infoJob) {
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        MetadataStatement.xorDecode("");
        String uafRequestProtocolMsg = "";
        try {
            GetUAFRequest getUAFRequest = new GetUAFRequest();
            getUAFRequest.setOp("Auth");
            UAFContext uAFContext = new UAFContext();
            uAFContext.getRpc().setUserName(this.userName);
            uAFContext.getRpc().setDeviceId(this.deviceId);
            // The facet ID is computed from the context's package. A missing package raises
            // NameNotFoundException, which ends the run with 6024 before infoJob is replaced.
            uAFContext.getRpc().setFacetId(UAFFacetID.computeFacetId(this.context));
            getUAFRequest.setContext(uAFContext.toJson());
            uafRequestProtocolMsg = getUAFRequest.toJSON();
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e.getMessage());
            notifyError(6024, e.getMessage());
            OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            return;
        }
        this.infoJob = infoJob;
        resolveJobType();
        OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + this.jobType);
        OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + this.issueType);
        // A transaction mismatch ends the run with 6057 and no request is sent.
        if (!verifyTransactions()) {
            notifyError(6057, DiscoveryData.xorDecode(""));
            return;
        }
        // If the plain view started, the request waits in json and is posted by
        // handleActivityResult only when the plain view returns 1200.
        if (!launchPlainView()) {
            OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + this.infoJob.getJob());
            OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + ServerConfig.getUafRequestUrl() + MetadataStatement.xorDecode(""));
            RaonHttpRequest.response(this.context, ServerConfig.getUafRequestUrl(), 1, uafRequestProtocolMsg, this.responseCallback);
        } else {
            this.json = uafRequestProtocolMsg;
        }
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
    }

    /**
     * A null message is replaced with the stock text for the code. The object passed on is null,
     * so none of the custom-data handling in sendResultMessage runs.
     */
    void notifyError(int resultCode, String resultMsg) {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        if (resultMsg == null) {
            resultMsg = RaonResultCode.getErrorMessage(resultCode, this.context);
        }
        sendResultMessage(resultCode, resultMsg, null);
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
    }

    /**
     * Packs the final outcome into a Bundle and posts it to replyHandler. Status 1200 may first
     * derive key material from the custom data, and a failure there changes the status but still
     * goes through the full bundle below. Any other status may be overridden by the custom data's
     * own result code and then returns early, without the signed data, JWT, session key or
     * certificate.
     */
    void sendResultMessage(int statusCode, String description, Object obj) {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + statusCode);
        OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + description);
        Message message = this.replyHandler.obtainMessage();
        Bundle bundle = new Bundle();

        CustomChallengeContext customChallengeContext = null;
        // A CustomChallengeContext is the only object kind this method uses; anything else,
        // including null, skips the custom-data steps.
        if (obj instanceof CustomChallengeContext) {
            customChallengeContext = (CustomChallengeContext) obj;
        }
        if (statusCode == 1200) {
            try {
                if (customChallengeContext != null) {
                    // For the matching main job, the custom data is Base64URL-decoded, read as
                    // JSON and searched for a named result. That result is decoded into a secure
                    // token using authData. If the result is missing, the status becomes 6035 with
                    // a replacement message.
                    if (DiscoveryData.xorDecode("").equals(this.infoJob.getMainJob())) {
                        OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                        CustomDataResContext customDataResContext = CustomDataResContext.fromJSON(new String(Base64URLHelper.decode(customChallengeContext.getCustomData())));
                        String result = customDataResContext.getResultDataByName(MetadataStatement.xorDecode(""));
                        if (result != null) {
                            OPAuthKeyManager oPAuthKeyManager = new OPAuthKeyManager(this.context);
                            bundle.putString("securetoken", oPAuthKeyManager.decodeSignedToken(Base64URLHelper.decode(result), this.authData));
                        } else {
                            description = DiscoveryData.xorDecode("");
                            statusCode = 6035;
                        }
                    } else if ("bioTokenSelect".equals(this.jobType)) {
                        CustomDataResContext customDataResContext = CustomDataResContext.fromJSON(new String(Base64URLHelper.decode(customChallengeContext.getCustomData())));
                        String resultDataByName = customDataResContext.getResultDataByName(MetadataStatement.xorDecode(""));
                        AdditionalCertInfoContext certInfoContext = AdditionalCertInfoContext.fromJSON(customDataResContext.getResultDataByName(DiscoveryData.xorDecode("")));
                        if (resultDataByName != null) {
                            OPBioAuthKeyManager oPBioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
                            oPBioAuthKeyManager.setUserKey(this.authData);
                            oPBioAuthKeyManager.setSalt(Base64URLHelper.decode(resultDataByName));
                            oPBioAuthKeyManager.setCertInfo(certInfoContext);
                            oPBioAuthKeyManager.setKeyName(certInfoContext.getTokenSN());
                        } else {
                            description = MetadataStatement.xorDecode("");
                            statusCode = 6035;
                        }
                    }
                }
            } catch (OPException e) {
                OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e.getMessage());
                int code = e.getCode();
                description = e.getMessage();
                statusCode = code;
            } catch (Exception e2) {
                OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e2.getMessage());
                description = e2.getMessage();
                statusCode = 6020;
            }
        } else {
            try {
                String resultMsg;
                // The custom data can carry its own result code and message. Only when both are
                // non-empty do they replace the status; for example, a code of "7001" with a
                // message sets RESULT and APPENDRESULT to 7001. Otherwise the message passed in is
                // used.
                if (customChallengeContext != null) {
                    String customData = new String(Base64URLHelper.decode(customChallengeContext.getCustomData()));
                    CustomDataResContext customDataResContext = CustomDataResContext.fromJSON(customData);
                    String resultCode = customDataResContext.getResultCode();
                    resultMsg = customDataResContext.getResultMsg();
                    OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + resultCode);
                    OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + resultMsg);
                    if (!(resultCode == null || resultCode.isEmpty() || resultMsg == null || resultMsg.isEmpty())) {
                        // Integer.valueOf throws NumberFormatException on a non-numeric code. The
                        // catch below turns that into 6020 and then falls through to the full
                        // bundle path.
                        bundle.putInt("APPENDRESULT", Integer.valueOf(resultCode));
                        bundle.putString("APPENDMESSAGE", resultMsg);
                        statusCode = Integer.valueOf(resultCode);
                    } else {
                        resultMsg = description;
                    }
                } else {
                    resultMsg = description;
                }
                // Non-success results are delivered without the signing data
                bundle.putString(DiscoveryData.xorDecode(""), this.infoJob.getMainJob());
                bundle.putInt("RESULT", statusCode);
                bundle.putString(MetadataStatement.xorDecode(""), resultMsg);
                // Same finishing order as the end of the method: the shared extra bundle is
                // cleared and the session is released before the message is posted.
                DataManager.setExtraBundle(null);
                message.setData(bundle);
                clearSession();
                this.replyHandler.sendMessage(message);
                return;
            } catch (OPException e3) {
                OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e3.getMessage());
                int code2 = e3.getCode();
                description = e3.getMessage();
                statusCode = code2;
            } catch (Exception e4) {
                OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e4.getMessage());
                description = e4.getMessage();
                statusCode = 6020;
            }
        }

        // Common path for 1200 results, and for non-1200 results whose custom-data handling threw.
        // It adds every piece of signed data the ASM returned.
        bundle.putString(DiscoveryData.xorDecode(""), this.infoJob.getMainJob());
        bundle.putInt("RESULT", statusCode);
        bundle.putString(MetadataStatement.xorDecode(""), description);
        String p7SignedData = this.asmResponse.getP7SignedData();
        if (p7SignedData != null && !p7SignedData.isEmpty()) {
            // Standard Base64 with NO_WRAP, unlike the Base64URL used for the custom data.
            bundle.putByteArray("p7SignedData", Base64.decode(p7SignedData, Base64.NO_WRAP));
        }
        String[] p7SignedDataList = this.asmResponse.getP7SignedDataList();
        if (p7SignedDataList != null && p7SignedDataList.length > 0) {
            // Each Base64 entry is decoded into its own row, and i2 and i3 advance together, so
            // row k holds entry k. Three strings give a byte[3][] stored as a Serializable.
            byte[][] signedDataArray = new byte[p7SignedDataList.length][];
            int length = p7SignedDataList.length;
            int i2 = 0;
            int i3 = 0;
            while (i2 < length) {
                signedDataArray[i3] = Base64.decode(p7SignedDataList[i2], Base64.NO_WRAP);
                i2++;
                i3++;
            }
            bundle.putSerializable("p7SignedDataList", signedDataArray);
        }

        ResponseMultiSignDataContext[] multiSignData = this.asmResponse.getMultiSignedData();
        if (multiSignData != null && multiSignData.length > 0) {
            try {
                // The multi-sign data goes in twice: as a Parcelable array and as a Gson JSON
                // array string. The Parcelable is put after the loop, so an exception while
                // converting any entry leaves out both forms and is only logged.
                JsonArray jSONArray = new JsonArray();
                for (ResponseMultiSignDataContext responseMultiSignDataContext : multiSignData) {
                    jSONArray.add(responseMultiSignDataContext.toJsonObject());
                }
                bundle.putParcelableArray("multiSignDataParcelable", multiSignData);
                bundle.putString("multiSignData", jSONArray.toString());

            } catch (Exception e5) {
                OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e5.getMessage());
            }
        }

        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            bundle.putString("JsonWebToken", this.jsonWebToken);
            this.jsonWebToken = null;
        }

        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            bundle.putString("sessionKey", this.sessionKey);
            this.sessionKey = null;
        }

        // The certificate is returned both as plain Base64 and as PEM text, and the array is then
        // passed to initByteArray.
        if (this.certificate != null) {
            OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), Base64URLHelper.encodeToString(this.certificate));
            bundle.putString("", Base64.encodeToString(this.certificate, Base64.NO_WRAP));
            bundle.putString("", RaonUtil.encodeToPEM(this.certificate));
            RaonUtil.initByteArray(this.certificate);
        }

        // The extra bundle is cleared and clearSession nulls context before sending, so nothing
        // here may use the context after this point.
        DataManager.setExtraBundle(null);
        message.setData(bundle);
        clearSession();
        this.replyHandler.sendMessage(message);
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
    }

    /**
     * Finds the server challenge and wraps it, together with the custom data for the append jobs,
     * in a CustomChallengeContext. The lookup first tries a direct field in a one-element JSON
     * array and falls back to parsing the message as an AuthenticationRequest.
     */
    final CustomChallengeContext buildChallenge(String requestMessage) throws OPException {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + requestMessage);
        String serverChallenge = "";
        try {
            UAFMessage uafMessage = UAFMessage.fromJson(requestMessage);
            String uafProtocolMessage = uafMessage.getUafProtocolMessage();
            String challenge;
            try {
                JSONArray jSONArray = new JSONArray(uafProtocolMessage);
                // The direct lookup applies only to an array of exactly one object. With two
                // entries, for example, challenge stays "" and the request parser is used instead.
                if (jSONArray.length() != 1) {
                    challenge = "";
                } else {
                    JSONObject jSONObject = (JSONObject) jSONArray.get(0);
                    if (jSONObject.has(DiscoveryData.xorDecode(""))) {
                        challenge = jSONObject.getString(MetadataStatement.xorDecode(""));
                    } else {
                        challenge = "";
                    }
                }
            } catch (Exception e) {
                challenge = "";
            }

            if (challenge == null || challenge.isEmpty()) {
                AuthenticationRequest authenticationRequest = new AuthenticationRequest();
                authenticationRequest.parse(uafProtocolMessage);
                serverChallenge = authenticationRequest.getChallenge();
            } else {
                serverChallenge = challenge;
            }
        } catch (Exception e3) {
            OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e3.getMessage());
        }
        CustomChallengeContext customChallengeContext = new CustomChallengeContext();
        customChallengeContext.setServerChallenge(serverChallenge);

        // A fresh key request is generated only for the matching main job or for bioTokenSelect.
        // Other jobs reuse whatever authData already holds, which may be null.
        if (DiscoveryData.xorDecode("").equals(this.infoJob.getMainJob()) || "bioTokenSelect".equals(this.jobType)) {
            this.authData = new KeyRequestBuilder().build();
        }

        Bundle extraBundle = new Bundle();
        extraBundle.putString(MetadataStatement.xorDecode(""), this.authData);
        extraBundle.putString(DiscoveryData.xorDecode(""), extraData);
        // AppendJobProcessor turns the job list plus the extra bundle into the custom data string
        // carried in the challenge.
        customChallengeContext.setCustomData(AppendJobProcessor.buildCommands(this.infoJob, this.context, extraBundle));
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        return customChallengeContext;
    }

    /**
     * Rebuilds the request with customChallengeBytes set as its data and rewraps it as a UAF
     * message. Any parse or serialisation failure returns "" and no exception reaches the caller.
     */
    String buildAuthResponse(String requestMessage, byte[] customChallengeBytes) {
        String responseJson;
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + requestMessage);
        try {
            String uafProtocolMessage = UAFMessage.fromJson(requestMessage).getUafProtocolMessage();
            AuthenticationRequest authenticationRequest = new AuthenticationRequest();
            authenticationRequest.parse(uafProtocolMessage);
            authenticationRequest.setData(customChallengeBytes);
            String requestJson = authenticationRequest.toJson();
            UAFMessage uAFMessage = new UAFMessage();
            uAFMessage.setUafProtocolMessage(requestJson);
            responseJson = uAFMessage.toJson();
        } catch (Exception e) {
            OnePassLogger.e(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + e.getMessage());
            responseJson = "";
        }
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        return responseJson;
    }

    /**
     * Publishes an AdditionalInfoContext through DataManager. It is cleared first, so a failure
     * part way leaves null, not stale data. The first qualifying append job supplies the cert,
     * issue, transaction and multi-sign fields, and DataManager and the phone supply the service
     * and device fields.
     */
    final void prepareServiceContext() {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        AdditionalInfoContext additionalInfoContext = new AdditionalInfoContext();
        AdditionalCertInfoContext[] additionalCertInfoContextArr = null;
        DataManager.setAdditionalInfo(null);
        AdditionalIssueInfoContext additionalIssueInfoContext = null;
        String appendJobType = null;

        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            for (AppendJob appendJob : appendJobList) {
                String job = appendJob.getJob();
                // p7Sign always qualifies. issueCert and updateCert take the issue type from
                // issueInfo, revokeCert takes it from the first certInfo, and all three still have
                // to pass the issue-type test. Every other job name is skipped.
                if (!"p7Sign".equals(job)) {
                    String jobIssueType = "";
                    if (!"issueCert".equals(job) && !"updateCert".equals(job)) {
                        if (!"revokeCert".equals(job)) {
                            continue;
                        }
                        AdditionalCertInfoContext[] certInfo = appendJob.getCertInfo();
                        if (certInfo != null && certInfo.length > 0) {
                            jobIssueType = certInfo[0].getIssueType();
                        }
                    } else if (appendJob.getIssueInfo() != null) {
                        jobIssueType = appendJob.getIssueInfo().getIssueType();
                    }
                    if (!"".equals(jobIssueType) && !"".equals(jobIssueType)) {
                        continue;
                    }
                }

                // The custom challenge and job fields are set only for the chosen job, and the
                // break means later qualifying jobs are ignored. With no qualifying job, those
                // fields stay unset and jobType is null.
                if (this.customChallenge != null) {
                    additionalInfoContext.setCustomChallenge(this.customChallenge.toJSON());
                }
                additionalCertInfoContextArr = appendJob.getCertInfo();
                additionalIssueInfoContext = appendJob.getIssueInfo();
                additionalInfoContext.setTransaction(appendJob.getTransaction());
                additionalInfoContext.setTransactionList(appendJob.getTransactionList());
                additionalInfoContext.setMultiSignData(appendJob.getMultiSignData());
                appendJobType = appendJob.getJob();
                break;
            }
        }

        // App and event IDs are set only when the static SPass app ID is non-empty; the event ID
        // reuses DataManager's user name.
        if (AdditionalSPassResponseContext.getAppId() != null && !AdditionalSPassResponseContext.getAppId().isEmpty()) {
            additionalInfoContext.setServiceAppId(AdditionalSPassResponseContext.getAppId());
            additionalInfoContext.setServiceEventId(DataManager.getUserName());
        } else {
            OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        }
        // The device ID comes from the phone here, while the constructor's deviceId is used only
        // in the request context.
        additionalInfoContext.setDeviceId(PhoneInfo.getDeviceId(this.context));
        additionalInfoContext.setTrId(DataManager.getUserName());
        additionalInfoContext.setJob(this.infoJob.getJob());
        additionalInfoContext.setPackageNm(DataManager.getServiceKey());
        additionalInfoContext.setServiceURL(ServerConfig.getDeviceUrl());
        additionalInfoContext.setCertInfoContext(additionalCertInfoContextArr);
        additionalInfoContext.setIssueInfoContext(additionalIssueInfoContext);
        additionalInfoContext.setJobType(appendJobType);
        additionalInfoContext.setServiceUserId(DataManager.getDeviceToken());
        additionalInfoContext.setAvlblTime(DataManager.getMessage());
        additionalInfoContext.setOnScreen(DataManager.getChoices());
        DataManager.setAdditionalInfo(additionalInfoContext);
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
    }

    /**
     * Decides whether sendUafResponse may replace the custom challenge with the ASM's new one. The
     * first test can return false on issueType alone. Otherwise p7Sign always qualifies,
     * issueCert, revokeCert and updateCert qualify only with the matching issue type, and
     * bioTokenSelect or an empty jobType never do.
     */
    private boolean needsCustomChallenge() {
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        if ("".equals(this.issueType)) {
            return false;
        }
        if (!"p7Sign".equals(this.jobType)
                && (!"issueCert".equals(this.jobType) || !"".equals(this.issueType))
                && (!"revokeCert".equals(this.jobType) || !"".equals(this.issueType))
                && (!"updateCert".equals(this.jobType) || !"".equals(this.issueType))) {
            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
            return false;
        }
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        return true;
    }

    /**
     * Only takes effect if called before startRequest. The array is stored by reference, so later
     * changes by the caller are seen by the check.
     */
    public void setTransactionHashes(byte[][] hashes) {
        this.transactionHashes = hashes;
    }

    /**
     * Passes at once for non-p7Sign jobs or when no expected bytes were set. Otherwise it takes
     * the first p7Sign job's transactions, decoded from Base64URL, and compares them in order with
     * Arrays.equals. No hashing happens here, so the expected arrays must equal the decoded
     * transaction bytes exactly.
     */
    private boolean verifyTransactions() {
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        byte[][] expected = this.transactionHashes;
        byte[][] transactions = null;
        if (!"p7Sign".equals(this.jobType)) {
            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
            return true;
        } else if (expected == null) {
            OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
            return true;
        } else {
            AppendJob[] appendJobList = this.infoJob.getAppendJobList();
            if (appendJobList != null) {
                for (AppendJob appendJob : appendJobList) {
                    if ("p7Sign".equals(appendJob.getJob())) {
                        if (appendJob.getTransaction() != null) {
                            // A single transaction is preferred; the list is used only when the
                            // single transaction is null.
                            transactions = new byte[][]{Base64URLHelper.decode(appendJob.getTransaction())};
                        } else if (appendJob.getTransactionList() != null) {
                            int length2 = appendJob.getTransactionList().length;
                            byte[][] decoded = new byte[length2][];
                            for (int i2 = 0; i2 < length2; ++i2) {
                                decoded[i2] = Base64URLHelper.decode(appendJob.getTransactionList()[i2]);
                            }
                            transactions = decoded;
                        }
                        break;
                    }
                }
            }
            // A p7Sign job that carries neither form fails the check, and startRequest reports
            // 6057.
            if (transactions == null) {
                OnePassLogger.w(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                return false;
            } else if (transactions.length != expected.length) {
                OnePassLogger.w(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + transactions.length);
                OnePassLogger.w(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + expected.length);
                return false;
            } else {
                int index = 0;
                // The first differing pair stops the loop, and both arrays are dumped in hex for
                // diagnosis.
                while (index < expected.length) {
                    if (Arrays.equals(transactions[index], expected[index])) {
                        index++;
                    } else {
                        OnePassLogger.w(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                        OnePassLogger.w(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                        OnePassLogger.printHex(expected[index]);
                        OnePassLogger.w(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                        OnePassLogger.printHex(transactions[index]);
                        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                        return false;
                    }
                }
                OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                return true;
            }
        }
    }

    /**
     * Scans the append jobs in order, and the first recognised name sets jobType and, where it
     * applies, issueType, then returns. For example, [other, updateCert, p7Sign] yields
     * updateCert. Unrecognised names are skipped, and a list with none leaves both fields "".
     */
    private void resolveJobType() {
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
        this.jobType = "";
        this.issueType = "";
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            int length = appendJobList.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    AppendJob appendJob = appendJobList[i];
                    OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode("") + appendJob.getJob());
                    String job = appendJob.getJob();
                    int jobIndex;
                    switch (job) {
                        case "bioTokenSelect":
                            jobIndex = 4;
                            break;
                        case "p7Sign":
                            jobIndex = 0;
                            break;
                        case "revokeCert":
                            jobIndex = 2;
                            break;
                        case "updateCert":
                            jobIndex = 3;
                            break;
                        case "issueCert":
                            jobIndex = 1;
                            break;
                        default:
                            jobIndex = -1;
                            break;
                    }
                    switch (jobIndex) {
                        case 0:
                            this.jobType = "p7Sign";
                            // p7Sign and revokeCert take the issue type from the first certInfo
                            // entry and expect a non-null certInfo array. An empty array leaves
                            // issueType "".
                            AdditionalCertInfoContext[] certInfo = appendJob.getCertInfo();
                            if (certInfo.length > 0) {
                                this.issueType = certInfo[0].getIssueType();
                            }
                            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                            return;
                        case 1:
                            this.jobType = "issueCert";
                            // issueCert and updateCert take the issue type from issueInfo when it
                            // is present; bioTokenSelect never sets one.
                            if (appendJob.getIssueInfo() != null) {
                                this.issueType = appendJob.getIssueInfo().getIssueType();
                            }
                            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                            return;
                        case 2:
                            this.jobType = "revokeCert";
                            AdditionalCertInfoContext[] certInfo2 = appendJob.getCertInfo();
                            if (certInfo2.length > 0) {
                                this.issueType = certInfo2[0].getIssueType();
                            }
                            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                            return;
                        case 3:
                            this.jobType = "updateCert";
                            if (appendJob.getIssueInfo() != null) {
                                this.issueType = appendJob.getIssueInfo().getIssueType();
                            }
                            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                            return;
                        case 4:
                            this.jobType = "bioTokenSelect";
                            OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                            return;
                        default:
                            i++;
                    }
                } else {
                    break;
                }
            }
        }
        OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
    }

    /**
     * Looks up the policy entry for the AAID of the first assertion in uafResponse, resolves its
     * OID name to a number, and asks the bio cert manager to issue using the pending data taken
     * from the bio key manager. The result arrives at certHandler with ISSUE_CERT_WHAT.
     */
    private void requestIssueCert() {
        OnePassLogger.d(TAG, "requestIssueCert", MetadataStatement.xorDecode(""));
        try {
            OPBioCertManager oPBioCertManager = OPBioCertManager.getInstance(this.context);
            OPBioAuthKeyManager oPBioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            AuthenticatorEntry entry = DataManager.getFidoPolicy().getEntry(extractSignAssertion(this.uafResponse)[0]);
            // A missing policy entry ends the run with 6087, and a non-positive OID ends it with
            // 6088, before anything is issued.
            if (entry == null) {
                notifyError(6087, DiscoveryData.xorDecode(""));
                OnePassLogger.d(TAG, "requestIssueCert", MetadataStatement.xorDecode(""));
                return;
            }
            int oid = RaonUtil.GetOID(entry.oidName);
            if (oid <= 0) {
                notifyError(6088, DiscoveryData.xorDecode(""));
                OnePassLogger.d(TAG, "requestIssueCert", MetadataStatement.xorDecode(""));
                return;
            }
            oPBioCertManager.setOIDInfo(oid, entry.oidInfo);
            oPBioCertManager.issue(oPBioAuthKeyManager.takePendingData(), certHandler, ISSUE_CERT_WHAT);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestIssueCert", DiscoveryData.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(TAG, "requestIssueCert", MetadataStatement.xorDecode(""));
    }

    /**
     * Follows the same steps as requestIssueCert but issues through the private cert manager. It
     * reports to certHandler with the same ISSUE_CERT_WHAT code.
     */
    private void requestPrivateIssueCert() {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        try {
            OPPrivateCertManager2 oPPrivateCertManager2 = OPPrivateCertManager2.getInstance(this.context);
            OPBioAuthKeyManager oPBioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            AuthenticatorEntry entry = DataManager.getFidoPolicy().getEntry(extractSignAssertion(this.uafResponse)[0]);
            if (entry == null) {
                notifyError(6087, DiscoveryData.xorDecode(""));
                OnePassLogger.d(TAG, "requestIssueCert", MetadataStatement.xorDecode(""));
                return;
            }
            int oid = RaonUtil.GetOID(entry.oidName);
            if (oid <= 0) {
                notifyError(6088, DiscoveryData.xorDecode(""));
                OnePassLogger.d(TAG, "requestIssueCert", MetadataStatement.xorDecode(""));
                return;
            }
            oPPrivateCertManager2.setOIDInfo(oid, entry.oidInfo);
            oPPrivateCertManager2.issue(oPBioAuthKeyManager.takePendingData(), certHandler, ISSUE_CERT_WHAT);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestIssueCert", DiscoveryData.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(TAG, "requestIssueCert", MetadataStatement.xorDecode(""));
    }

    /**
     * The cert helper is chosen by issueType. For one issue type it also needs the old cert info
     * from the first updateCert job's first certInfo entry. The update uses the pending data and
     * reports to certHandler with UPDATE_CERT_WHAT.
     */
    private void requestUpdateCert() {
        OnePassLogger.d(TAG, "requestUpdateCert", MetadataStatement.xorDecode(""));
        try {
            OPCertManagerHelper helper = OPCertManagerHelper.getInstance(this.issueType, this.context);
            OPBioAuthKeyManager oPBioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            if (DiscoveryData.xorDecode("").equals(this.issueType)) {
                AdditionalCertInfoContext[] additionalCertInfoContextArr = null;
                AppendJob[] appendJobList = this.infoJob.getAppendJobList();
                if (appendJobList != null) {
                    int length = appendJobList.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        AppendJob appendJob = appendJobList[i];
                        if ("updateCert".equals(appendJob.getJob())) {
                            additionalCertInfoContextArr = appendJob.getCertInfo();
                            break;
                        }
                        i++;
                    }
                }
                // Without an updateCert job carrying cert info, the method logs and returns
                // without starting an update or sending a reply.
                if (additionalCertInfoContextArr == null) {
                    OnePassLogger.i(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                    OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                    return;
                }
                helper.setOldCertInfo(additionalCertInfoContextArr[0]);
            }
            helper.update(oPBioAuthKeyManager.takePendingData(), certHandler, UPDATE_CERT_WHAT);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestUpdateCert", MetadataStatement.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(TAG, "requestUpdateCert", DiscoveryData.xorDecode(""));
    }

    /**
     * Finds the first revokeCert job and removes the bio key record, keyed by AAID, for each of
     * its certs whose issue type matches. Certs of other issue types are left alone.
     */
    private void revokeCerts() {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        AdditionalCertInfoContext[] additionalCertInfoContextArr = null;
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            int length = appendJobList.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                AppendJob appendJob = appendJobList[i];
                if ("revokeCert".equals(appendJob.getJob())) {
                    additionalCertInfoContextArr = appendJob.getCertInfo();
                    break;
                }
                i++;
            }
        }
        if (additionalCertInfoContextArr == null) {
            OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            return;
        }
        OPBioAuthKeyManager oPBioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
        int length2 = additionalCertInfoContextArr.length;
        for (int i2 = 0; i2 < length2; ++i2) {
            AdditionalCertInfoContext additionalCertInfoContext = additionalCertInfoContextArr[i2];
            if ("".equals(additionalCertInfoContext.getIssueType())) {
                oPBioAuthKeyManager.removeRecord(additionalCertInfoContext.getAaid(), "");
            }
        }

        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
    }

    /**
     * Called just before each reply is posted. After it, context is null, so methods that need a
     * context cannot be used on this instance again.
     */
    private void clearSession() {
        this.context = null;
        this.uafResponse = null;
        RaonUtil.initByteArray(this.certificate);
    }

    /**
     * Returns a two-element array {AAID, keyId} from the first assertion of the response after
     * decoding it. Any failure returns null, and callers that index element 0 then throw a
     * NullPointerException.
     */
    final String[] extractSignAssertion(String responseMessage) {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        OnePassLogger.i(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + responseMessage);
        String[] assertionValues = null;
        try {
            String uafProtocolMessage = UAFMessage.fromJson(responseMessage).getUafProtocolMessage();
            AuthenticationResponse authenticationResponse = new AuthenticationResponse();
            authenticationResponse.parse(uafProtocolMessage);
            AuthenticatorSignAssertion authenticatorSignAssertion = authenticationResponse.getAssertions().get(0);
            authenticatorSignAssertion.decode();
            assertionValues = new String[]{authenticatorSignAssertion.getAaid(), authenticatorSignAssertion.getKeyId()};
        } catch (Exception e) {
            OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        return assertionValues;
    }

    public void setPlainViewAllowed(boolean allowed) {
        this.plainViewAllowed = allowed;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Opens the plain view only when it is allowed, jobType is p7Sign, and the first p7Sign job
     * has a non-empty single transaction. A job that carries only a transaction list returns
     * false, so the request is posted directly.
     */
    private boolean launchPlainView() {
        String transaction = "";
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        if (!this.plainViewAllowed) {
            OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            return false;
        } else if (!"p7Sign".equals(this.jobType)) {
            OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            return false;
        } else {
            AppendJob[] appendJobList = this.infoJob.getAppendJobList();
            if (appendJobList != null) {
                int length = appendJobList.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    AppendJob appendJob = appendJobList[i];
                    if ("p7Sign".equals(appendJob.getJob())) {
                        transaction = appendJob.getTransaction();
                        break;
                    }
                    i++;
                }
            }
            if (transaction != null && !transaction.isEmpty()) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing plain-view instance rather than
                // stacking a new one. resultReceiver, which is built around this instance, is
                // passed along in the intent.
                Intent intent = new Intent(this.context, OPPlainViewActivity.class);
                intent.putExtra(DiscoveryData.xorDecode(""), PLAIN_VIEW_REQUEST_CODE);
                intent.putExtra("plainData", transaction);
                intent.putExtra(MetadataStatement.xorDecode(""), this.charset);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(DiscoveryData.xorDecode(""), RaonUtil.GetReceiverForSending(this.resultReceiver));
                this.context.startActivity(intent);
                OnePassLogger.d(TAG, MetadataStatement.xorDecode(""), DiscoveryData.xorDecode(""));
                return true;
            }
            OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
            return false;
        }
    }

    /**
     * Receiver given to the plain-view activity and built around this instance.
     */
    private ResultReceiver resultReceiver = new ResultReceiverHandler(this, null);

    /**
     * Reads the policy's AAID list from the request and stores it as DataManager's options. Any
     * parse failure stores null, so stale options are never left behind.
     */
    final void processAuthResponse(String requestMessage) {
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
        try {
            String uafProtocolMessage = UAFMessage.fromJson(requestMessage).getUafProtocolMessage();
            AuthenticationRequest authenticationRequest = new AuthenticationRequest();
            authenticationRequest.parse(uafProtocolMessage);
            String[] aaidList = authenticationRequest.getPolicy().getAaidList();
            DataManager.setOptions(aaidList);
        } catch (Exception e) {
            OnePassLogger.e(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode("") + e.getMessage());
            DataManager.setOptions(null);
        }
        OnePassLogger.d(TAG, DiscoveryData.xorDecode(""), MetadataStatement.xorDecode(""));
    }

    // Intentionally does nothing.
    private void ignoreMessage(String s1, String s2) {
    }

}
