/*
 * Signs transaction data with the user's stored private key, secret and certificate, as one
 * transaction, as a list of transactions, or as a set of mixed sign requests, and then reports the
 * outcome. processJob first checks the transactions against an optional expected set. It then
 * picks signPdf, signP7 or signMultiData, and each of these loads the secret, encrypted private
 * key and certificate through OPBioAuthKeyManager. The outcome is sent as JSON to the device URL,
 * with the reply going to a SignResponseHandler bound to this signer. sendResult packs the signed
 * output, R value and certificate into a Bundle for the caller's Handler and then clears the
 * signer. sendResult reads the stored job, so processJob must run first.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.OPHandler;
import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.wellavik.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.context.MultiSignDataContext;
import com.dalleria.wellavik.onepass.sdk.context.ReportP7SignContext;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;

import java.util.Arrays;

public class Pkcs7Signer {
    private static final String TAG = "OPPkcs7Sign";
    /**
     * Compared, ignoring case, against the job's sign type in the multi-sign path.
     */
    private final String p1SignType = "";
    private final String certPemKey = "";
    /**
     * Compared, ignoring case, against the job's transType to choose PDF signing over PKCS#7
     * signing, both in processJob and when sendResult picks bundle keys.
     */
    private final String pdfTransType = "";
    private final String p7SignType = "";
    private final String certValueKey = "";
    /**
     * Set by a successful sign path and read by sendResult, which encodes it and then passes it to
     * wipeBytes.
     */
    private byte[] certificate = null;
    private Context context;
    private byte[] signedData = null;
    /**
     * Allocated with one slot per transaction in the list path; a slot stays null when signing
     * stops before reaching it.
     */
    private byte[][] signedDataList = null;
    private byte[] rValue = null;
    /**
     * Optional reference values; while null, verifyTransactions accepts any input.
     */
    private byte[][] expectedTransactions = null;
    String sessionKey = null;
    private InfoJob job;
    private Handler resultHandler;
    /**
     * Filled only by the multi-sign path and turned into both a JSON string and a parcelable array
     * by sendResult.
     */
    private ResponseMultiSignDataContext[] multiSignedData;
    String jsonWebToken = null;
    /**
     * Receives the HTTP reply to the report posted at the end of processJob.
     */
    private OPHandler handler;

    /**
     * The response handler is created with a reference to this signer, so results can be routed
     * back to sendResult through reportResult.
     */
    public Pkcs7Signer(Context mContext, Handler mHandler) {
        this.handler = new SignResponseHandler(this);
        this.context = mContext;
        this.resultHandler = mHandler;
    }

    /**
     * Handles exactly one of three inputs, in this priority: a single transaction, then a
     * transaction list, then multi-sign data. Whatever the outcome, a ReportP7SignContext is
     * posted to the server. sendResult runs directly here only when an exception escapes, using
     * code 6039.
     */
    public void processJob(InfoJob job) {
        int status = 0;
        String message = "";
        byte[] tran;

        Bundle resultBundle = null;
        try {
            this.job = job;

            String transType = job.getTransType();
            if(transType == null)
                transType = "";

            ReportP7SignContext userContext = new ReportP7SignContext();
            // A single transaction is checked by wrapping it in a one-element array, so
            // verifyTransactions also requires expectedTransactions to hold exactly one entry when
            // it is set.
            if (job.getTransaction() != null) {
                if (verifyTransactions(new String[]{job.getTransaction()})) {
                    tran = Base64URLHelper.decode(job.getTransaction());
                    new String(tran);

                    if(pdfTransType.equalsIgnoreCase(transType)) {
                        resultBundle = signPdf(tran, job.getSignReqDt());
                    } else {
                        resultBundle = signP7(tran, job.getSignReqDt());
                    }

                    // Bundle.getInt returns 0 when resultCode is missing, so a bundle without that
                    // key counts as a failure.
                    status = resultBundle.getInt("resultCode");
                    message = resultBundle.getString("resultMsg");

                    // 1200 is the only code treated as success, and it is the only case in which
                    // the signed bytes and the R value are kept.
                    if (status == 1200) {
                        signedData = resultBundle.getByteArray("signedData");
                        OnePassLogger.i(TAG, SendUAFResponse.decodeText(""), decodeString("") + Base64.encodeToString(signedData, Base64.NO_WRAP));
                        userContext.setSignedData(Base64.encodeToString(signedData, Base64.NO_WRAP));
                        rValue = resultBundle.getByteArray(SendUAFResponse.decodeText(""));
                    }
                } else {
                    message = decodeString("");
                    status = 6057;
                }
            } else if (job.getTransactionList() != null) {
                // If the list has zero entries and verification passes, the loop never runs and
                // status stays 0, so the report carries result code "0".
                String[] tranList = job.getTransactionList();
                int tranCount = tranList.length;
                signedDataList = new byte[tranCount][];
                String[] signedDataListBase64 = new String[tranCount];
                if (verifyTransactions(tranList)) {
                    for (int i = 0; i < tranCount; i++) {
                        tran = Base64URLHelper.decode(tranList[i]);

                        if(pdfTransType.equalsIgnoreCase(transType)) {
                            resultBundle = signPdf(tran, job.getSignReqDt());
                        } else {
                            resultBundle = signP7(tran, job.getSignReqDt());
                        }
                        status = resultBundle.getInt("resultCode");
                        message = resultBundle.getString("resultMsg");

                        // Stops at the first failed entry. For example, with three transactions
                        // where the second fails, the loop breaks at i = 1 and slot 0 holds data
                        // while slots 1 and 2 stay null. status keeps the second entry's code, so
                        // the R value and list are not stored.
                        if (status != 1200) {
                            break;
                        }

                        byte[] sigendData = resultBundle.getByteArray("signedData");
                        signedDataList[i] = sigendData;
                        signedDataListBase64[i] = Base64.encodeToString(sigendData, Base64.NO_WRAP);
                    }

                    if (status == 1200) {
                        // resultBundle is the one from the last signed entry, so the R value comes
                        // from that signature.
                        rValue = resultBundle.getByteArray(SendUAFResponse.decodeText(""));
                        OnePassLogger.i(TAG, decodeString(""), SendUAFResponse.decodeText("") + signedDataListBase64);
                        userContext.setSignedDataList(signedDataListBase64);
                    }
                } else {
                    message = decodeString("");
                    status = 6057;
                }
            } else {
                // An empty array is treated like a missing one and yields code 6081 without
                // touching any keys.
                if (job.getMultiSignData() != null && job.getMultiSignData().length > 0) {
                    resultBundle = signMultiData(job.getMultiSignData());

                    // The status is assigned inside the condition, so a failure code from
                    // signMultiData still reaches the report even though message stays empty in
                    // this branch.
                    if ((status = resultBundle.getInt("resultCode")) == 1200) {
                        multiSignedData = (ResponseMultiSignDataContext[]) resultBundle.getParcelableArray("signedData");

                        if(OPLoggerManager.GetIsWritableLog()){
                            OnePassLogger.i(TAG, SendUAFResponse.decodeText(""), decodeString("") + multiSignedData.length);
                            for(ResponseMultiSignDataContext tempData : multiSignedData){
                                OnePassLogger.i(TAG, SendUAFResponse.decodeText(""), decodeString("") + tempData.toJSON());
                            }
                        }

                        userContext.setMultiSignedData(multiSignedData);
                        rValue = resultBundle.getByteArray(SendUAFResponse.decodeText(""));
                    }
                } else {
                    message = decodeString("");
                    status = 6081;
                }
            }

            // The report is built the same way on every path, so a verification failure such as
            // 6057 is still posted to the server.
            userContext.setTrId(DataManager.getUserName());
            // Success is reported as an empty code and any other status as its decimal text, for
            // example 6057 becomes "6057".
            String statusString = ((status == 1200) ? "" : String.valueOf(status));
            userContext.setResultCode(statusString);
            userContext.setResultMessage(message);

            String jsonParam = userContext.toJSON();

            // Sending the report is the last step of a normal run; the caller's Handler is only
            // messaged later through this.handler and reportResult, not from this method.
            RaonHttpRequest.response(this.context, ServerConfig.getDeviceUrl(), "", jsonParam, this.handler);
        } catch (Exception e) {
            OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString("") + e.getMessage());
            this.sendResult(6039, SendUAFResponse.decodeText(""));
        }

        OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
    }

    /**
     * Returns a Bundle with resultCode and resultMsg, plus whatever pdfSign adds on success.
     * Preconditions are checked in order (secret, private key, certificate), giving 6065, 6066 or
     * 6067 for the first one that is null.
     */
    private Bundle signPdf(byte[] data, byte[] date) {

        OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));

        byte[] secret = null;
        byte[] bioKey = null;
        byte[] certVal = null;
        Bundle mBundle = new Bundle();
        try {
            // BIO 키
            OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            // All three values are loaded before any null check, so an exception from any load
            // skips the checks and lands in the catch blocks.
            secret = bioAuthKeyManager.unwrapSecret();
            // 유저 개인키
            bioKey = bioAuthKeyManager.loadEncPrivateKey();
            // 유저 인증서
            certVal = bioAuthKeyManager.loadCertificate();

            if (secret == null) {
                OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                mBundle.putInt("resultCode", 6065);
                mBundle.putString("resultMsg", SendUAFResponse.decodeText(""));
                OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
            } else if (bioKey == null) {
                OnePassLogger.e(TAG, decodeString(""), SendUAFResponse.decodeText(""));
                mBundle.putInt("resultCode", 6066);
                mBundle.putString("resultMsg", decodeString(""));
                OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            } else if (certVal != null) {
                // On success the bundle built above is replaced by the one from pdfSign, so its
                // result code comes entirely from that call.
                OPBioCertManager bioCertManager = new OPBioCertManager(this.context);
                mBundle = bioCertManager.pdfSign(data, certVal, bioKey, secret, date);

                // The certificate is kept for sendResult, while the key and secret are wiped right
                // away and again in finally.
                this.certificate = certVal;
                this.wipeBytes(bioKey);
                this.wipeBytes(secret);
                this.wipeBytes(null);
                this.wipeBytes(null);
                OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
            } else {
                OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                mBundle.putInt("resultCode", 6067);
                mBundle.putString("resultMsg", SendUAFResponse.decodeText(""));
                OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
            }
        } catch (OPException e) {
            OnePassLogger.e(TAG, decodeString(""), SendUAFResponse.decodeText("") + e.getMessage());
            OnePassLogger.e(TAG, decodeString(""), SendUAFResponse.decodeText("") + e.getCode());
            mBundle.putInt("resultCode", e.getCode());
            mBundle.putString("resultMsg", e.getMessage());
            OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
        } catch (Exception e) {
            OnePassLogger.e(TAG, decodeString(""), SendUAFResponse.decodeText("") + e.getMessage());
            mBundle.putInt("resultCode", 6063);
            mBundle.putString("resultMsg", e.getMessage());
            OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
        } finally {
            this.wipeBytes(bioKey);
            this.wipeBytes(secret);
            this.wipeBytes(null);
            this.wipeBytes(null);
        }

        return mBundle;
    }

    /**
     * Same flow and codes as signPdf, but the signing call is p7Sign.
     */
    private Bundle signP7(byte[] data, byte[] date) {

        OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));

        byte[] secret = null;
        byte[] bioKey = null;
        byte[] certVal = null;
        Bundle mBundle = new Bundle();

        try {
            // BIO 키
            OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            secret = bioAuthKeyManager.unwrapSecret();
            // 유저 개인키
            bioKey = bioAuthKeyManager.loadEncPrivateKey();
            // 유저 인증서
            certVal = bioAuthKeyManager.loadCertificate();

            if (secret == null) {
                OnePassLogger.e(TAG, decodeString(""), SendUAFResponse.decodeText(""));
                mBundle.putInt("resultCode", 6065);
                mBundle.putString("resultMsg", decodeString(""));
                OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            } else if (bioKey == null) {
                OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                mBundle.putInt("resultCode", 6066);
                mBundle.putString("resultMsg", SendUAFResponse.decodeText(""));
                OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
            } else if (certVal != null) {

                OPBioCertManager bioCertManager = new OPBioCertManager(this.context);
                mBundle = bioCertManager.p7Sign(data, certVal, bioKey, secret, date);

                this.certificate = certVal;
                this.wipeBytes(bioKey);
                this.wipeBytes(secret);
                this.wipeBytes(null);
                this.wipeBytes(null);
                OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            } else {
                OnePassLogger.e(TAG, decodeString(""), SendUAFResponse.decodeText(""));
                mBundle.putInt("resultCode", 6067);
                mBundle.putString("resultMsg", decodeString(""));
                OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            }
        } catch (OPException e) {
            OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString("") + e.getCode());
            mBundle.putInt("resultCode", e.getCode());
            mBundle.putString("resultMsg", e.getMessage());
            OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
        } catch (Exception e) {
            OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString("") + e.getMessage());
            mBundle.putInt("resultCode", 6063);
            mBundle.putString("resultMsg", e.getMessage());
            OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
        } finally {
            this.wipeBytes(bioKey);
            this.wipeBytes(secret);
            this.wipeBytes(null);
            this.wipeBytes(null);
        }

        return mBundle;
    }

    /**
     * Signs each request in order using one loaded key set. On the first failing entry it returns
     * that entry's bundle. Only OPException is caught here; other exceptions propagate to
     * processJob, which reports 6039.
     */
    private Bundle signMultiData(MultiSignDataContext[] signDataList) throws Exception {
        OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));

        byte[] secret = null;
        byte[] bioKey = null;
        byte[] certVal = null;
        Bundle mBundle = new Bundle();

        try {
            // BIO 키
            OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            secret = bioAuthKeyManager.unwrapSecret();
            // 유저 개인키
            bioKey = bioAuthKeyManager.loadEncPrivateKey();
            // 유저 인증서
            certVal = bioAuthKeyManager.loadCertificate();

            if (secret == null) {
                OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                mBundle.putInt("resultCode", 6065);
                mBundle.putString("resultMsg", SendUAFResponse.decodeText(""));
                OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
            } else if (bioKey == null) {
                OnePassLogger.e(TAG, decodeString(""), SendUAFResponse.decodeText(""));
                mBundle.putInt("resultCode", 6066);
                mBundle.putString("resultMsg", decodeString(""));
                OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            } else if (certVal != null) {
                OPCertManagerHelper certManagerHelper = null;

                // A null issue type is turned into an empty string before being used to select the
                // helper instance.
                String issueType = job.getIssueType();

                if(issueType == null)
                    issueType = "";

                certManagerHelper = OPCertManagerHelper.getInstance(issueType, this.context);

                // The result array has the same length and order as the input, so entry k answers
                // request k.
                ResponseMultiSignDataContext[] signedDataList = new ResponseMultiSignDataContext[signDataList.length];

                for (int k = 0; k < signDataList.length; k++) {
                    MultiSignDataContext singleSignData = signDataList[k];

                    String signTypeText = singleSignData.getSignType();
                    OnePassLogger.i(TAG, decodeString(""), SendUAFResponse.decodeText("") + signTypeText);

                    // The sign type picks p1 signing or the PDF/PKCS#7 pair. For p1, the request
                    // date is passed only when the issue type matches one value, and null
                    // otherwise. If an entry matches neither comparison, mBundle keeps its
                    // previous value; for the first entry that is the empty bundle, whose
                    // resultCode reads 0, so the method returns it.
                    if("".equals(signTypeText)) {
                        // p1
                        if(decodeString("").equalsIgnoreCase(issueType))
                            mBundle = certManagerHelper.p1Sign(singleSignData.getTranDataToByte(), certVal, bioKey, secret, singleSignData.getSignReqDtToByte());
                        else
                            mBundle = certManagerHelper.p1Sign(singleSignData.getTranDataToByte(), certVal, bioKey, secret, null);
                    } else if("".equals(signTypeText)) {
                        OnePassLogger.i(TAG, SendUAFResponse.decodeText(""), decodeString("") + singleSignData.getTranType());
                        if("".equalsIgnoreCase(singleSignData.getTranType())) {
                            // pdf
                            mBundle = certManagerHelper.pdfSign(singleSignData.getTranDataToByte(), certVal, bioKey, secret, singleSignData.getSignReqDtToByte());
                        } else {
                            // p7
                            mBundle = certManagerHelper.p7Sign(singleSignData.getTranDataToByte(), certVal, bioKey, secret, singleSignData.getSignReqDtToByte());
                        }
                    }

                    // sign 오류 시 상태 코드 반환하고 빠져나감
                    if ((mBundle.getInt("resultCode")) != 1200) {
                        return mBundle;
                    }

                    // Each result copies the request id, sign type and tran type from its request,
                    // so callers can match responses to requests.
                    ResponseMultiSignDataContext signedData = new ResponseMultiSignDataContext();
                    signedData.setSignReqId(singleSignData.getSignReqId());
                    signedData.setSignType(singleSignData.getSignType());
                    signedData.setTranType(singleSignData.getTranType());
                    byte[] signedBytes = mBundle.getByteArray("signedData");
                    signedData.setSignedData(Base64.encodeToString(signedBytes, Base64.NO_WRAP));
                    signedDataList[k] = signedData;
                }
                // This replaces the last entry's raw signedData bytes under the same key with the
                // full result array, while other values in that bundle, such as the R value
                // processJob reads, stay in place.
                mBundle.putParcelableArray("signedData", signedDataList);
                // this.certificate is set only when every entry succeeds; an early return leaves
                // it unchanged.
                this.certificate = certVal;
                this.wipeBytes(bioKey);
                this.wipeBytes(secret);
                OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            } else {
                OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                mBundle.putInt("resultCode", 6067);
                mBundle.putString("resultMsg", SendUAFResponse.decodeText(""));
                OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));
            }
        } catch (OPException e) {
            OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString("") + e.getCode());
            mBundle.putInt("resultCode", e.getCode());
            mBundle.putString("resultMsg", e.getMessage());
            OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
        } finally {
            this.wipeBytes(bioKey);
            this.wipeBytes(secret);
        }

        return mBundle;
    }

    /**
     * Returns the unwrapped secret, or null if unwrapping throws or gives nothing; errors are
     * logged rather than thrown.
     */
    private byte[] loadBioKey() {
        OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
        byte[] secret = null;

        try {
            OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            secret = bioAuthKeyManager.unwrapSecret();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SendUAFResponse.decodeText(""), decodeString("") + e.getMessage());
        }

        if (secret == null) {
            OnePassLogger.w(TAG, SendUAFResponse.decodeText(""), decodeString(""));
        }

        OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));

        return secret;
    }

    /**
     * Enables verification for the next processJob call. Entries are compared position by position
     * with the Base64URL-decoded transactions.
     */
    public void setExpectedTransactions(byte[][] transactions) {
        this.expectedTransactions = transactions;
    }

    /**
     * Returns true when no expected set is configured, false on a count mismatch, and otherwise
     * true only if every decoded entry equals the expected entry at the same index. For example,
     * two expected entries against three transactions fail on the count check before any decoding.
     */
    private boolean verifyTransactions(String[] tranList) {
        OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
        if (this.expectedTransactions == null) {
            OnePassLogger.w(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            return true;
        }

        int tranCount = tranList.length;
        if (tranCount != this.expectedTransactions.length) {
            OnePassLogger.w(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
            return false;
        }

        for (int i = 0; i < tranCount; i++) {
            byte[] thisTran = Base64URLHelper.decode(tranList[i]);
            // Arrays.equals compares content and length, so a transaction that differs in a single
            // byte or has one extra trailing byte fails.
            if (!Arrays.equals(thisTran, this.expectedTransactions[i])) {
                OnePassLogger.w(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                OnePassLogger.w(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                OnePassLogger.printHex(this.expectedTransactions[i]);
                OnePassLogger.w(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                OnePassLogger.printHex(thisTran);
                OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));
                return false;
            }
        }

        OnePassLogger.i(TAG, SendUAFResponse.decodeText(""), decodeString(""));
        OnePassLogger.d(TAG, SendUAFResponse.decodeText(""), decodeString(""));

        return true;
    }

    /**
     * Packs the job's main job, result code, message and any signed output into one Message for
     * resultHandler. It also releases the key manager, resets the extra bundle in DataManager and
     * calls clear. this.job must already be set by processJob, since it is read without a null
     * check.
     */
    private void sendResult(int result, String msg) {
        OnePassLogger.d(TAG, decodeString(""), SendUAFResponse.decodeText(""));

        OnePassLogger.i(TAG, decodeString(""), SendUAFResponse.decodeText("") + result);
        OnePassLogger.i(TAG, decodeString(""), SendUAFResponse.decodeText("") + msg);


        // The Message is obtained from resultHandler, so it is delivered on that Handler's thread.
        Message m = this.resultHandler.obtainMessage();

        Bundle mB = new Bundle();
        mB.putString(decodeString(""), this.job.getMainJob());
        mB.putInt("RESULT", result);
        mB.putString(SendUAFResponse.decodeText(""), msg);

        // The key name depends on the job's transType in the same way processJob chose between
        // signPdf and signP7.
        if (this.signedData != null) {
            if(pdfTransType.equalsIgnoreCase(this.job.getTransType())) {
                mB.putByteArray("PDFSignedData", this.signedData);
            } else {
                mB.putByteArray("p7SignedData", this.signedData);
            }
        }

        if (this.signedDataList != null) {
            if(pdfTransType.equalsIgnoreCase(this.job.getTransType())) {
                mB.putSerializable("PDFSignedDataList", this.signedDataList);
            } else {
                mB.putSerializable("p7SignedDataList", this.signedDataList);
            }
        }

        // Multi-sign results are given twice: as a JSON array string and as the parcelable array
        // itself.
        if (this.multiSignedData != null && this.multiSignedData.length > 0) {

            JsonArray jsonArray = new JsonArray();
            for (ResponseMultiSignDataContext vo : multiSignedData) {
                jsonArray.add(vo.toJsonObject());
            }

            mB.putString("multiSignData", jsonArray.toString());
            mB.putParcelableArray("multiSignDataParcelable", multiSignedData);
        }

        if (this.rValue != null) {
            mB.putByteArray("RValue", this.rValue);
        }

        if (this.jsonWebToken != null && (!this.jsonWebToken.isEmpty())) {
            mB.putString("JsonWebToken", this.jsonWebToken);
        }

        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            mB.putString("sessionKey", this.sessionKey);
        }

        // Both encodings are built before the array is passed to wipeBytes, since encoding
        // afterwards would read the wiped buffer.
        if (this.certificate != null) {
            mB.putString("", Base64.encodeToString(this.certificate, Base64.NO_WRAP));
            mB.putString("", RaonUtil.encodeToPEM(this.certificate));
            this.wipeBytes(this.certificate);
        }
        // Done before sending, so shared key state is released even if the receiver reacts at
        // once.
        DataManager.setExtraBundle(null);
        OPBioAuthKeyManager.Release();
        m.setData(mB);

        this.resultHandler.sendMessage(m);

        // clear nulls context, so reusing this instance needs setContext before the next
        // processJob.
        this.clear();
    }

    // Lets SignResponseHandler report a result through the private sendResult.
    static void reportResult(Pkcs7Signer signer, int result, String msg) {
        signer.sendResult(result, msg);
    }

    /**
     * Resets only the context, token, session key and certificate buffer; the signed output fields
     * and expectedTransactions are not touched here.
     */
    public void clear() {
        this.context = null;
        this.jsonWebToken = null;
        this.sessionKey = null;
        this.wipeBytes(this.certificate);
    }

    /**
     * Used on key, secret and certificate buffers after use; all work is delegated to
     * RaonUtil.initByteArray.
     */
    public void wipeBytes(byte[] bytes) {
        RaonUtil.initByteArray(bytes);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Walks the input from its last character backwards, XOR-ing that character with 87, the one
     * before it with 69, and so on alternately, placing each result at the same index. For length
     * 3, index 2 uses 87, index 1 uses 69 and index 0 uses 87. Empty input returns an empty
     * string.
     */
    public static String decodeString(String inputValue) {
        int length = inputValue.length();
        char[] tmpSecond = new char[length];
        int tmpIndex = length - 1;
        while (tmpIndex >= 0) {
            char tmpChar = inputValue.charAt(tmpIndex);
            int tmpId = tmpIndex - 1;
            tmpSecond[tmpIndex] = (char) (tmpChar ^ 87);

            if (tmpId < 0) {
                break;
            }
            tmpIndex = tmpId - 1;
            tmpSecond[tmpId] = (char) (inputValue.charAt(tmpId) ^ 69);
        }
        return new String(tmpSecond);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
