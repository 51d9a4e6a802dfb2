/*
 * Builds UAF ASM request messages as JSON and delivers them to ASM activities, either through
 * startActivityForResult or, for authenticators that RaonUtil.IsRaonAuthenticator accepts, by
 * handing the intent extras to an ASMProcessorActivity created in this process. requestAsmInfos
 * discovers ASM activities, sends each a GetInfo request and registers each intent in ASMManager
 * under the request code it used; requestRegistrations and requestGetRegistrations later walk
 * ASMManager's ASM list. Register, authenticate and deregister read the final challenge and
 * request data held by UAFProcessor and tag each call with a request code made of a per-operation
 * base plus a static counter. State lives in static fields here and in ASMManager and DataManager,
 * so each call affects the request codes and extras of later calls in the same process.
 */
package com.priretec.fido.client.asm.process;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.priretec.fido.client.asm.protocol.ASMRequest;
import com.priretec.fido.client.asm.protocol.ASMResponse;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.DeregisterIn;
import com.priretec.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.fido.client.asm.protocol.RegisterIn;
import com.priretec.fido.client.asm.protocol.Request;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.client.process.UAFClientActivity;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.Transaction;
import com.priretec.fido.uaf.protocol.Version;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;

import java.util.List;
import java.util.Vector;

public class ASMRequester
{
    /**
     * Used only as the log tag passed to every OnePassLogger call.
     */
    private static final String CLASS_NAME = "ASMRequester";

    /**
     * Attestation type sent by requestRegister whenever the authenticator does not report exactly
     * one attestation type.
     */
    private static final int TAG_ATTESTATION_BASIC_FULL = 0x3E07;


    /**
     * Key of the extra, read from the calling activity's intent, that decides whether
     * requestAsmInfos queries every ASM found or only this package's own.
     */
    private static final String FIDOCLIENTTYPE = "fidoClientType";

    /**
     * Offset added to ASMManager.ASMRegisterReqCode and incremented after each register request,
     * so successive requests get distinct codes until a reset; shared by every caller in the
     * process.
     */
    private static int regSendCount = 0;

    /**
     * Same counter scheme for authenticate requests, added to ASMManager.ASMAuthenticateReqCode.
     */
    private static int authSendCount = 0;

    /**
     * Same counter scheme for deregister requests, added to ASMManager.ASMDeRegisterReqCode.
     */
    private static int deRegSendCount = 0;



    /**
     * Sends one GetInfo request to each matching ASM activity; the replies arrive through the
     * activity's onActivityResult, matched by the request codes registered here.
     */
    public static void requestAsmInfos(Activity activity)
    {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));

        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString("") + true);

        String asmIntentAction = PatternAccuracyDescriptor.decodeString("");
        // Throws if the activity was not started with an intent, since getIntent is used without a
        // null check.
        Intent inputIntent = activity.getIntent();
        boolean isGetInfoAll = false;

        if (inputIntent.hasExtra(FIDOCLIENTTYPE)) {
            String clientType = inputIntent.getStringExtra(FIDOCLIENTTYPE);

            // The null check matters because hasExtra only says the key exists; the stored value
            // may still be null.
            if (clientType != null && (clientType.equalsIgnoreCase(
                    "") || clientType.equalsIgnoreCase(""))) {
                OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""),
                        PatternAccuracyDescriptor.decodeString(""));
                isGetInfoAll = true;
            }
        }

        // Without a matching client type only this package's own ASM is queried
        if (!isGetInfoAll) {
            asmIntentAction = AuthPubKey.decodeString("");
        }

        Intent asmCheckIntent = new Intent(asmIntentAction);
        asmCheckIntent.setType(PatternAccuracyDescriptor.decodeString(""));
        PackageManager pm = activity.getPackageManager();
        // GET_META_DATA makes the resolved activity info carry its meta-data; the list can be
        // empty, in which case nothing is sent and both counts stay 0.
        List<ResolveInfo> asmList = pm.queryIntentActivities(asmCheckIntent,
                PackageManager.GET_META_DATA);

        String clientPackage = activity.getPackageName();

        Version asmVersion = new Version();
        asmVersion.setMajor((short) 1);
        asmVersion.setMinor((short) 0);

        // A null argument is passed here, while register, authenticate and deregister pass a value
        // to the constructor.
        ASMRequest getInfoRequest = new ASMRequest(null);
        getInfoRequest.setRequestType(Request.GetInfo);
        getInfoRequest.setAsmVersion(asmVersion);
        // The JSON payload is built once and reused for every ASM, so all of them receive the same
        // GetInfo message.
        String payload = getInfoRequest.toJSON();

        // Both counts restart at 0, so request codes for this round begin exactly at
        // ASMGetInfoReqCode.
        ASMManager.availableASMCount = 0;
        ASMManager.currentASMCount = 0;

        for (ResolveInfo ri : asmList) {
            // Activities that declare a permission are skipped, so only ASMs reachable without one
            // are queried.
            if (ri.activityInfo.permission == null || ri.activityInfo.permission.isEmpty()) {
                if (isGetInfoAll || ri.activityInfo.packageName.equals(
                        clientPackage)) {
                    // An explicit intent per ASM ensures each request reaches that single activity
                    // instead of the system chooser.
                    Intent explicitIntent = new Intent(asmIntentAction);
                    explicitIntent.addCategory(AuthPubKey.decodeString(""));
                    explicitIntent.setType(PatternAccuracyDescriptor.decodeString(""));
                    explicitIntent.putExtra("message", payload);
                    explicitIntent.setComponent(
                            new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));

                    // getExtras returns a copy of the intent's extras, so the bundle filled by
                    // putAdditionalExtras has to be merged back with putExtras.
                    explicitIntent.putExtras(putAdditionalExtras(explicitIntent.getExtras()));


                    // Example: with ASMGetInfoReqCode as base B and three matching ASMs, the codes
                    // are B, B+1 and B+2, and availableASMCount ends at 3.
                    activity.startActivityForResult(explicitIntent,
                            ASMManager.availableASMCount + ASMManager.ASMGetInfoReqCode);

                    // The same code is used as the ASMManager key, so a result carrying that code
                    // can be matched to this intent.
                    ASMManager.addAsm(
                            ASMManager.availableASMCount + ASMManager.ASMGetInfoReqCode,
                            explicitIntent);
                    ASMManager.availableASMCount++;
                }
            }
        }


        OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString(""));
    }

    /**
     * Sends a GetRegistrations request for every authenticator of every known ASM except those
     * IsRaonAuthenticator accepts, and counts how many were sent in
     * ASMManager.availableAppRegisterCount.
     */
    public static void requestRegistrations(Context context)
    {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));

        // Counters restart so that only this round's replies are counted against the number sent.
        ASMManager.availableAppRegisterCount = 0;
        ASMManager.currentAppRegisterCount = 0;

        Version v = new Version();
        v.setMajor((short) 1);
        v.setMinor((short) 0);

        int firstIndex = 0;
        // firstIndex counts every ASM in list order, including ASMs whose authenticator list is
        // null, so the upper half of each request code matches the ASM's position in the list.
        for (ASM asm : ASMManager.getAsmList()) {

            asm.initRegistrations();
            int secondIndex = 0;
            Vector<AuthenticatorInfo> aiVector = asm.getAuthenticatorInfos();
            if (aiVector != null) {
                for (AuthenticatorInfo info : aiVector) {
                    // Authenticators accepted by IsRaonAuthenticator are skipped here;
                    // requestGetRegistrations handles only those.
                    if (RaonUtil.IsRaonAuthenticator(info.getAaid())) {
                        continue;
                    }

                    ASMRequest gs = new ASMRequest(null);
                    gs.setRequestType(Request.GetRegistrations);
                    gs.setAsmVersion(v);
                    gs.setAuthenticatorIndex(info.getAuthenticatorIndex());

                    // The ASM's one intent is reused for each of its authenticators, so its
                    // message extra is overwritten before each send.
                    asm.getIntent().putExtra("message", gs.toJSON());
                    // ASM index in the upper 16 bits, authenticator index in the lower ones
                    int REQ_ID = (firstIndex << 0x10) + ASMManager.ASMGetRegistrationReqCode + secondIndex;
                    // Example for the code computed above: the third ASM (firstIndex 2) and its
                    // second sent authenticator (secondIndex 1) give (2 << 16) + B + 1 = 131072 +
                    // B + 1, with B the GetRegistrations base; the two halves separate only while
                    // B + secondIndex stays below 0x10000.
                    asm.getIntent().putExtras(putAdditionalExtras(asm.getIntent().getExtras()));
                    // secondIndex grows after the code is built, so the first authenticator of an
                    // ASM uses offset 0; skipped authenticators do not advance it.
                    secondIndex++;
                    ((Activity) context).startActivityForResult(asm.getIntent(), REQ_ID);
                }
                // After the inner loop secondIndex equals the number of requests sent for this
                // ASM, which is added to the expected reply count.
                ASMManager.availableAppRegisterCount += secondIndex;
            }

            firstIndex++;
        }

        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));
    }

    /**
     * Sends one Register request for the chosen authenticator; the context must be an Activity on
     * the startActivityForResult path because it is cast without a check.
     */
    public static void requestRegister(Context context, String appID, AuthenticatorInfo ai)
            throws UAFException
    {
        OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString(""));
        OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString("") + appID);

        // Both values come from UAFProcessor's current registration and must already be set; if
        // either is null the call fails before any ASM state changes.
        String username = UAFProcessor.getRegistrationRequest().getUsername();
        String challenge = UAFProcessor.getFinalChallenge();

        if (username == null || challenge == null) {
            OnePassLogger.e(CLASS_NAME, AuthPubKey.decodeString(""),
                    PatternAccuracyDescriptor.decodeString(""));
            OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""),
                    PatternAccuracyDescriptor.decodeString(""));

            throw new UAFException(ErrorCode.NULL_USERNAME_FC);
        }

        // The ASM is looked up and the authenticator marked as selected before the message is
        // built, so the selection is recorded even if a later step throws.
        ASM asm = ASMManager.getAsmForInfo(ai);
        asm.addSelected(ai);
        Short attestation = (short) TAG_ATTESTATION_BASIC_FULL;
        // Example: attestation types {A} send A; an empty array or {A, B} send the default
        // constant instead.
        if (ai.getAttestationTypes().length == 1) {
            attestation = ai.getAttestationTypes()[0];
        }
        RegisterIn message = new RegisterIn();
        message.setAppID(appID);
        message.setUsername(username);
        message.setFinalChallenge(challenge);
        message.setAttestationType(attestation);
        ASMRequest gs = new ASMRequest(AuthPubKey.decodeString(""));
        gs.setRequestType(Request.Register);
        // A fresh Version is used here, while the discovery methods explicitly set 1.0.
        gs.setAsmVersion(new Version());
        gs.setAuthenticatorIndex(ai.getAuthenticatorIndex());
        gs.setArgs(message);
        String iMessage = gs.toJSON();
        asm.getIntent().putExtra("message", iMessage);
        // Additional info and options are attached after the message, and putAdditionalExtras
        // clears the stored additional info, so a second request would not carry it again.
        asm.getIntent().putExtras(putAdditionalExtras(asm.getIntent().getExtras()));
        asm.getIntent().putExtra(PatternAccuracyDescriptor.decodeString(""), DataManager.getChoices());
        // Authenticators accepted by IsRaonAuthenticator are handled in-process: the response
        // handlers are taken from UAFClient so results reach the client without an activity
        // result.
        if ((RaonUtil.IsRaonAuthenticator(ai.getAaid()))) {

            OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""),
                    PatternAccuracyDescriptor.decodeString(""));
            // A UAFClientActivity context is finished before processing starts, yet the same
            // context is still passed to process.
            if (context instanceof UAFClientActivity) {
                ((Activity) context).finish();
            }
            ASMProcessorActivity asmActivity = new ASMProcessorActivity();
            asmActivity.setFidoClientResponseHandler(
                    UAFClient.getInstance().getUafHandler());
            asmActivity.setOnePassMainResponseHandler(
                    UAFClient.getInstance().getResponseHandler());

            // The in-process path uses the same request code formula as the activity path, so
            // result handling can treat both the same way.
            asmActivity.process(asm.getIntent().getExtras(),
                    ASMRequester.regSendCount + ASMManager.ASMRegisterReqCode, context);
            // The counter advances on both branches, so each register call uses one new code.
            ASMRequester.regSendCount++;
        } else {
            // Other authenticators are reached by launching the ASM activity; the reply comes back
            // to the context's onActivityResult with code regSendCount + ASMRegisterReqCode.
            OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""),
                    PatternAccuracyDescriptor.decodeString(""));
            ((Activity) context).startActivityForResult(asm.getIntent(),
                    ASMRequester.regSendCount + ASMManager.ASMRegisterReqCode);
            ASMRequester.regSendCount++;
        }

        OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString(""));
    }

    /**
     * Sends one Authenticate request for the chosen authenticator, following the same routing and
     * counter scheme as requestRegister.
     */
    public static void requestAuthenticate(Context context, String appID,
                                           AuthenticatorInfo ai)
            throws UAFException
    {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));
        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString("") + appID);

        // Only the final challenge is checked here; unlike registration no username is needed.
        String challenge = UAFProcessor.getFinalChallenge();
        if (challenge == null) {
            OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                    AuthPubKey.decodeString(""));
            OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                    AuthPubKey.decodeString(""));
            throw new UAFException(ErrorCode.NULL_FCP);
        }

        // Transactions come from UAFProcessor's current authentication request and are passed on
        // as they are, possibly null.
        Transaction[] txs = UAFProcessor.getAuthenticationRequest().getTransactions();

        ASM asm = ASMManager.getAsmForInfo(ai);
        asm.addSelected(ai);
        AuthenticateIn message = new AuthenticateIn();
        message.setAppID(appID);
        message.setTransaction(txs);
        message.setFinalChallenge(challenge);
        // The key IDs stored in the chosen AuthenticatorInfo restrict which registered keys the
        // ASM may use.
        message.setKeyIDs(ai.getKeyIDs());
        ASMRequest gs = new ASMRequest(PatternAccuracyDescriptor.decodeString(""));
        gs.setRequestType(Request.Authenticate);
        gs.setAsmVersion(new Version());
        gs.setAuthenticatorIndex(ai.getAuthenticatorIndex());
        gs.setArgs(message);
        String iMessage = gs.toJSON();
        asm.getIntent().putExtra("message", iMessage);
        asm.getIntent().putExtras(putAdditionalExtras(asm.getIntent().getExtras()));
        asm.getIntent().putExtra(AuthPubKey.decodeString(""), DataManager.getChoices());

        // As in requestRegister, IsRaonAuthenticator selects the in-process path and any
        // UAFClientActivity context is finished first.
        if (RaonUtil.IsRaonAuthenticator(ai.getAaid())) {
            OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                    AuthPubKey.decodeString(""));
            if (context instanceof UAFClientActivity) {
                ((Activity) context).finish();
            }

            ASMProcessorActivity asmActivity = new ASMProcessorActivity();
            asmActivity.setFidoClientResponseHandler(
                    UAFClient.getInstance().getUafHandler());
            asmActivity.setOnePassMainResponseHandler(
                    UAFClient.getInstance().getResponseHandler());
            asmActivity.process(asm.getIntent().getExtras(),
                    ASMRequester.authSendCount + ASMManager.ASMAuthenticateReqCode, context);
            // Increments on this branch and the one below, so each authenticate call consumes one
            // code offset.
            ASMRequester.authSendCount++;
        } else {
            OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                    AuthPubKey.decodeString(""));
            ((Activity) context).startActivityForResult(asm.getIntent(),
                    ASMRequester.authSendCount + ASMManager.ASMAuthenticateReqCode);
            // The non-in-process branch casts context to Activity, which must hold for the call to
            // succeed.
            ASMRequester.authSendCount++;
        }

        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));
    }

    /**
     * Sends one Deregister request; deRegisterAppID is sent as the key ID, and missing ASM or
     * authenticator ends the call quietly instead of throwing.
     */
    public static void requestDeregister(Context context, String appID, String aaid,
                                         String deRegisterAppID)
            throws UAFException
    {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));
        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString("") + appID);
        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString("") + aaid);
        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString("") + deRegisterAppID);

        // The aaid is passed to findAsmByAppId, and a null result only logs a warning and returns.
        ASM asm = ASMManager.findAsmByAppId(aaid);
        if (asm == null) {
            OnePassLogger.w(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                    AuthPubKey.decodeString(""));
            OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                    AuthPubKey.decodeString(""));
            return;
        }
        // A result of -1 means the authenticator was not found in this ASM, and the call returns
        // without sending anything.
        Short index = asm.findAuthenticatorId(aaid);
        switch (index) {
            case -1:
                OnePassLogger.w(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                        AuthPubKey.decodeString("") + index);
                OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                        AuthPubKey.decodeString(""));
                return;
        }
        DeregisterIn message = new DeregisterIn();
        message.setAppID(appID);
        // The value passed as deRegisterAppID is set as the key ID to remove.
        message.setKeyID(deRegisterAppID);
        ASMRequest gs = new ASMRequest(PatternAccuracyDescriptor.decodeString(""));
        gs.setRequestType(Request.Deregister);
        gs.setAsmVersion(new Version());
        gs.setAuthenticatorIndex(index);
        gs.setArgs(message);
        String iMessage = gs.toJSON();
        asm.getIntent().putExtra("message", iMessage);
        asm.getIntent().putExtras(putAdditionalExtras(asm.getIntent().getExtras()));
        asm.getIntent().putExtra(AuthPubKey.decodeString(""), DataManager.getChoices());

        // Unlike register and authenticate, this in-process path does not finish a
        // UAFClientActivity context before processing.
        if ((RaonUtil.IsRaonAuthenticator(aaid))) {
            OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                    AuthPubKey.decodeString(""));

            ASMProcessorActivity asmActivity = new ASMProcessorActivity();
            asmActivity.setFidoClientResponseHandler(
                    UAFClient.getInstance().getUafHandler());
            asmActivity.setOnePassMainResponseHandler(
                    UAFClient.getInstance().getResponseHandler());
            asmActivity.process(asm.getIntent().getExtras(),
                    ASMRequester.deRegSendCount + ASMManager.ASMDeRegisterReqCode, context);
            // Increments on both branches, so each deregister call uses a new code from
            // ASMDeRegisterReqCode onwards.
            ASMRequester.deRegSendCount++;
        } else {
            OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                    AuthPubKey.decodeString(""));
            ((Activity) context).startActivityForResult(asm.getIntent(),
                    ASMRequester.deRegSendCount + ASMManager.ASMDeRegisterReqCode);
            ASMRequester.deRegSendCount++;
        }

        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));
    }

    /**
     * Asks the ASM holding the given aaid to open its settings for the authenticator at index; an
     * unknown aaid throws instead of returning.
     */
    public static void requestOpenSettings(
            Activity activity, Short index, String aaid
    ) throws UAFException
    {
        OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString(""));
        OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString("") + index);
        OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString("") + aaid);

        ASM asm = ASMManager.findAsmByAppId(aaid);
        if (asm == null) {
            OnePassLogger.e(CLASS_NAME, AuthPubKey.decodeString(""),
                    PatternAccuracyDescriptor.decodeString(""));
            OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""),
                    PatternAccuracyDescriptor.decodeString(""));

            throw new UAFException(ErrorCode.NULL_SETTINGMSG);
        }
        // No arguments or additional extras are attached, and the request code is the fixed
        // ASMOpenSettingReqCode rather than a counter value.
        ASMRequest gs = new ASMRequest(null);
        gs.setRequestType(Request.OpenSettings);
        gs.setAsmVersion(new Version());
        gs.setAuthenticatorIndex(index);
        String iMessage = gs.toJSON();
        asm.getIntent().putExtra("message", iMessage);
        activity.startActivityForResult(asm.getIntent(), ASMManager.ASMOpenSettingReqCode);

        OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString(""));
    }

    /**
     * Returns how many register requests have been sent since the last reset, which is also the
     * next offset to be used.
     */
    public static int getRegSendCount()
    {
        OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""),
                PatternAccuracyDescriptor.decodeString("") + ASMRequester.regSendCount);

        return ASMRequester.regSendCount;
    }

    /**
     * Resetting makes the next register request reuse ASMRegisterReqCode itself as its code.
     */
    public static void resetRegSendCount()
    {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));

        ASMRequester.regSendCount = 0;

        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""), AuthPubKey.decodeString(""));
    }

    /**
     * Returns the number of authenticate requests sent since the last reset.
     */
    public static int getAuthSendCount()
    {
        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString("") + ASMRequester.authSendCount);

        return ASMRequester.authSendCount;
    }

    /**
     * Next authenticate request after this uses ASMAuthenticateReqCode with offset 0.
     */
    public static void resetAuthSendCount()
    {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));

        ASMRequester.authSendCount = 0;

        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""), AuthPubKey.decodeString(""));
    }

    /**
     * Returns the number of deregister requests sent since the last reset.
     */
    public static int getDeRegSendCount()
    {
        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString("") + ASMRequester.deRegSendCount);

        return ASMRequester.deRegSendCount;
    }

    /**
     * Next deregister request after this uses ASMDeRegisterReqCode with offset 0.
     */
    public static void resetDeRegSendCount()
    {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));

        ASMRequester.deRegSendCount = 0;

        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));
    }

    /**
     * Resets all three counters together, so codes for every operation start again from their
     * bases.
     */
    public static void resetAllSendCounts()
    {
        OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), PatternAccuracyDescriptor.decodeString(""));

        ASMRequester.deRegSendCount = 0;
        ASMRequester.authSendCount = 0;
        ASMRequester.regSendCount = 0;

        OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), PatternAccuracyDescriptor.decodeString(""));
    }

    /**
     * Mutates and returns the same bundle, which must not be null; callers pass intent extras
     * after putting the message, so extras exist.
     */
    private static Bundle putAdditionalExtras(Bundle bundle)
    {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString(""));

        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""),
                AuthPubKey.decodeString("") + bundle);

        // Additional info is added as JSON only when DataManager holds some.
        if (DataManager.getAdditionalInfo() != null) {
            AdditionalInfoContext additionalInfo = DataManager.getAdditionalInfo();
            bundle.putString(PatternAccuracyDescriptor.decodeString(""),
                    additionalInfo.toJSON());
        }

        // Options are added on every call while DataManager holds them, since they are not cleared
        // here.
        if (DataManager.getOptions() != null) {
            bundle.putStringArray(AuthPubKey.decodeString(""), DataManager.getOptions());
        }

        // Clearing after use makes the additional info one-shot: only the first bundle built after
        // it was set carries it.
        DataManager.setAdditionalInfo(null);

        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeString(""), AuthPubKey.decodeString(""));
        return bundle;
    }

    /**
     * Runs GetInfo and then GetRegistrations synchronously through an in-process
     * ASMProcessorActivity for this package's ASM, storing registrations of authenticators that
     * IsRaonAuthenticator accepts.
     */
    public static void requestGetRegistrations(Context context) throws UAFException
    {
        String sourceMethod = "GetRegistrations";
        OnePassLogger.d(CLASS_NAME, sourceMethod, AuthPubKey.decodeString(""));

        // Paired with checkTimeEnd at the end, which is skipped on every early return or
        // exception.
        RaonUtil.checkTimeStart(PatternAccuracyDescriptor.decodeString(""));

        String asmIntentAction = AuthPubKey.decodeString("");

        Intent asmCheckIntent = new Intent(asmIntentAction);
        asmCheckIntent.addCategory(PatternAccuracyDescriptor.decodeString(""));
        asmCheckIntent.setType(AuthPubKey.decodeString(""));

        Version v = new Version();
        v.setMajor((short) 1);
        v.setMinor((short) 0);

        ASMRequest gs = new ASMRequest(null);
        gs.setRequestType(Request.GetInfo);
        gs.setAsmVersion(v);

        asmCheckIntent.putExtra("message", gs.toJSON());

        // The explicit component points into this app's own package, so the request is never
        // resolved to another app.
        asmCheckIntent.setComponent(
                new ComponentName(context.getPackageName(), PatternAccuracyDescriptor.decodeString("")));

        asmCheckIntent.putExtras(putAdditionalExtras(asmCheckIntent.getExtras()));

        // Unlike requestAsmInfos the count is not reset first, so the key is the current
        // availableASMCount plus the base, and the count grows by one per call.
        ASMManager.addAsm(ASMManager.availableASMCount + ASMManager.ASMGetInfoReqCode,
                asmCheckIntent);
        ASMManager.availableASMCount++;
        ASMProcessorActivity asmActivity = new ASMProcessorActivity();

        // getInfo returns its reply directly instead of through onActivityResult, so the message
        // can be read at once.
        String tempMessage = asmActivity.getInfo(context, asmCheckIntent).getExtras().getString("message");

        if (tempMessage == null) {
            OnePassLogger.e(CLASS_NAME, sourceMethod,
                    AuthPubKey.decodeString(""));
            OnePassLogger.d(CLASS_NAME, sourceMethod,
                    PatternAccuracyDescriptor.decodeString(""));
            throw new UAFException(ErrorCode.NULL_ASMMSG);
        }

        // When DataManager reports verified, at least one option must be accepted by
        // IsRaonAuthenticator, otherwise the method returns without handling the GetInfo reply.
        if (DataManager.isVerified()) {
            String[] tempOptions = DataManager.getOptions();
            int cnt = 0;
            // Example: options {X, Y} where only Y is accepted gives cnt 1 and processing
            // continues; none accepted gives cnt 0 and an early return.
            for (String option : tempOptions) {
                if (RaonUtil.IsRaonAuthenticator(option)) {
                    cnt++;
                }
            }

            if (cnt <= 0) {
                OnePassLogger.w(CLASS_NAME, sourceMethod,
                        AuthPubKey.decodeString(""));
                OnePassLogger.d(CLASS_NAME, sourceMethod, PatternAccuracyDescriptor.decodeString(""));
                return;
            }
        }

        // The reply is handed over with the base GetInfo code and false, so ASMResponder can fill
        // ASMManager's list before the loop below reads it.
        ASMResponder.onGetInfoResponse(
                context, ASMManager.ASMGetInfoReqCode, tempMessage,
                false
        );

        int firstIndex = 0;
        // Here firstIndex counts accepted authenticators across all ASMs, not ASMs, and advances
        // only after a successful reply.
        for (ASM asm : ASMManager.getAsmList()) {

            asm.initRegistrations();
            Vector<AuthenticatorInfo> aiVector = asm.getAuthenticatorInfos();
            if (aiVector != null) {
                for (AuthenticatorInfo info : aiVector) {

                    ASMRequest getRegRequest = new ASMRequest(null);
                    // The inverse of the filter in requestRegistrations: only authenticators
                    // accepted by IsRaonAuthenticator are queried here.
                    if (!RaonUtil.IsRaonAuthenticator(info.getAaid())) {
                        continue;
                    }

                    getRegRequest.setRequestType(Request.GetRegistrations);
                    getRegRequest.setAsmVersion(v);
                    getRegRequest.setAuthenticatorIndex(info.getAuthenticatorIndex());

                    asm.getIntent().putExtra("message", getRegRequest.toJSON());
                    asm.getIntent().putExtras(putAdditionalExtras(asm.getIntent().getExtras()));

                    // The shared intent of the ASM carries the freshly written message, and the
                    // reply is read synchronously from the returned intent.
                    tempMessage = asmActivity.getRegistrations(context, asm.getIntent()).getExtras().getString("message");

                    ASMResponse response = new ASMResponse(AuthPubKey.decodeString(""));
                    response.fromJSON(tempMessage);

                    // Any non-zero status aborts the whole method, leaving later authenticators
                    // without registrations.
                    if (response.getStatusCode() != 0) {
                        OnePassLogger.w(CLASS_NAME, sourceMethod,
                                PatternAccuracyDescriptor.decodeString(""));
                        OnePassLogger.d(CLASS_NAME, sourceMethod,
                                AuthPubKey.decodeString(""));
                        return;
                    }

                    GetRegistrationOut message = (GetRegistrationOut) response.getResponseData();
                    if (message != null && message.getAppRegs() != null) {
                        // Registrations are always stored in the first ASM of the list, at slot
                        // firstIndex; example: ASMs whose accepted authenticators come in order a,
                        // b, c fill slots 0, 1, 2 of that first ASM.
                        ASM m = ASMManager.getAsmList().get(0);
                        m.setRegistrations(firstIndex, message.getAppRegs());
                    }

                    firstIndex++;
                }
            }
        }

        RaonUtil.checkTimeEnd(PatternAccuracyDescriptor.decodeString(""));

        OnePassLogger.d(CLASS_NAME, sourceMethod,
                AuthPubKey.decodeString(""));
    }

    // Works from the last character backwards, XOR-ing alternately with 0x19 and 0x45
    public static String decodeString(String a_sStr)
    {
        // An empty input skips the loop and gives an empty string.
        int dLen = a_sStr.length();
        char[] chars = new char[dLen];
        int i = dLen - 1;

        // Counting from the end, index dLen-1 uses 0x19, dLen-2 uses 0x45, and so on; example: for
        // length 3, indices 2 and 0 use 0x19 and index 1 uses 0x45, for length 4 indices 3 and 1
        // use 0x19.
        while (i >= 0) {
            chars[i] = (char) (a_sStr.charAt(i) ^ 0x19);
            int prev = i - 1;
            if (prev < 0) {
                // Stops after index 0 has been handled when the length is odd; with even length
                // the loop ends through i becoming negative.
                break;
            }
            i -= 2;
            chars[prev] = (char) (a_sStr.charAt(prev) ^ 0x45);
        }

        // XOR with the same key is its own inverse, so applying this method twice returns the
        // original string.
        return new String(chars);
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decode(String s) {
        return s;
    }
}
