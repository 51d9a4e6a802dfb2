/*
 * Runs one UAF operation per call to process. The Intent's "message" extra is parsed, and Dereg
 * requests are forwarded at once. Reg and Auth requests are kept in static state, given a final
 * challenge, matched against the ASMs' authenticators, and sent either directly or after the user
 * picks in AsmListActivity. Answers arrive later through processResult, which routes them to
 * ASMResponder by request-code range. The static fields are shared across these calls and with
 * readers of the getters: process overwrites them and reset clears them, so only one operation is
 * tracked at a time.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.client.asm.process.ASMResponder;
import com.priretec.fido.client.asm.ui.AsmListActivity;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.ErrorCode;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.fido.uaf.protocol.MatchCriteria;
import com.priretec.fido.uaf.protocol.OperationHeader;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Core of the UAF client: reads the UAF request of the Intent, computes the final challenge, matches the
// policy against the authenticators of the ASMs, sends the requests through ASMRequester (directly, or
// after the user's choice in AsmListActivity) and routes the ASM answers to ASMResponder by request code.
public class UAFProcessor {

    /**
     * Set only by a Reg or Auth call to process. Each call sets one of the two and leaves the
     * other as it was, so the other may still hold an earlier request until reset.
     */
    private static RegistrationRequest registrationRequest;
    private static AuthenticationRequest authenticationRequest;
    private static String finalChallenge;
    /**
     * Groups returned by match for the current operation. This stays set even when process then
     * throws NO_SUITABLE_AUTHENTICATOR.
     */
    private static AuthenticatorInfo[][] authenticatorInfos;

    public static void reset() {
        registrationRequest = null;
        authenticationRequest = null;
        finalChallenge = null;
        authenticatorInfos = null;
    }

    public static void process(final Context ctx, Intent intent) throws Exception {
        String request = UAFMessage.fromJson(intent.getStringExtra("message")).getUafProtocolMessage();
        final String op = PatternParser.getOperation(request);
        // Deregistration needs no challenge and no policy match. One request goes out per listed
        // authenticator, and none of the static fields change.
        if ("Dereg".equals(op)) {
            DeregistrationRequest dereg = new DeregistrationRequest();
            dereg.parse(request);
            String appID = appIdOf(ctx, dereg.getHeader());
            for (DeregistrationRequest.DeregisterAuthenticator a : dereg.getAuthenticators()) {
                ASMRequester.requestDeregister(ctx, appID, a.aaid, a.keyID);
            }
            return;
        }
        OperationHeader header;
        String challenge;
        Policy policy;
        if ("Reg".equals(op)) {
            registrationRequest = new RegistrationRequest();
            registrationRequest.parse(request);
            header = registrationRequest.getHeader();
            challenge = registrationRequest.getChallenge();
            policy = registrationRequest.getPolicy();
        } else if ("Auth".equals(op)) {
            authenticationRequest = new AuthenticationRequest();
            authenticationRequest.parse(request);
            header = authenticationRequest.getHeader();
            challenge = authenticationRequest.getChallenge();
            policy = authenticationRequest.getPolicy();
        } else {
            // Any other op ends here, before the final challenge or the authenticator groups are
            // touched.
            throw new UAFException(ErrorCode.INVALID_UAFTYPE);
        }
        final String appID = appIdOf(ctx, header);
        // The final challenge is this JSON in insertion order, UTF-8 encoded, then base64url with
        // no padding or line breaks, so reordering the properties changes the string. Every 3
        // bytes become 4 characters and a trailing byte becomes 2 with no "=" added: 100 bytes
        // give 134 characters, not 136.
        JsonObject fc = new JsonObject();
        fc.addProperty("appID", appID);
        fc.addProperty("challenge", challenge);
        fc.addProperty("facetID", UAFFacetID.computeFacetId(ctx));
        fc.add("channelBinding", new JsonObject());
        finalChallenge = Base64.encodeToString(fc.toString().getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // Reg checks the policy against every authenticator ASMManager lists. Auth checks only
        // those ASMManager.getMatchedInfos returns for this appID.
        authenticatorInfos = match(policy, "Reg".equals(op) ? ASMManager.getAllAuthenticatorInfos()
                : ASMManager.getMatchedInfos(appID));
        // Flattening keeps duplicates. An authenticator found in two accepted groups counts twice,
        // so it goes to the chooser instead of being sent directly.
        List<AuthenticatorInfo> all = new ArrayList<AuthenticatorInfo>();
        for (AuthenticatorInfo[] group : authenticatorInfos) all.addAll(Arrays.asList(group));
        // Also reached when the request has no policy, since match then returns no groups.
        if (all.isEmpty()) {
            throw new UAFException(ErrorCode.NO_SUITABLE_AUTHENTICATOR);
        }
        if (all.size() == 1) {
            send(ctx, op, appID, all.get(0));
            return;
        }
        // several candidates: the user chooses in AsmListActivity, which answers with the chosen AAIDs
        final List<AuthenticatorInfo> candidates = all;
        // Binding the receiver to the main looper makes onReceiveResult run on the main thread.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                try {
                    // A non-OK result becomes a UAFException with the returned errorCode, or 3
                    // when none is given. It is then reported the same way as a failed send.
                    if (resultCode != Activity.RESULT_OK) {
                        throw new UAFException(data.getShort("errorCode", (short) 3));
                    }
                    // Each chosen AAID is compared case-insensitively with the candidates, and
                    // every match is sent as its own request.
                    for (String aaid : data.getStringArrayList(AsmListActivity.uiUAFType)) {
                        for (AuthenticatorInfo info : candidates) {
                            if (info.getAaid().equalsIgnoreCase(aaid)) UAFProcessor.send(ctx, op, appID, info);
                        }
                    }
                } catch (UAFException e) {
                    // Failures reach the caller as a UAF_OPERATION_RESULT bundle with the error
                    // code and RESULT_CANCELED.
                    Bundle b = new Bundle();
                    b.putString("UAFIntentType", "UAF_OPERATION_RESULT");
                    b.putShort("errorCode", (short) e.getExceptionCode());
                    UAFClient.getInstance().deliverResult(b, Activity.RESULT_CANCELED);
                }
            }
        };
        // AsmListActivity reads the AppID, the type and the receiver under keys that are hidden (all "")
        Intent list = new Intent(ctx, AsmListActivity.class);
        list.putExtra(AsmListActivity.uiUAFAppID, appID);
        list.putExtra(AsmListActivity.uiUAFType, op);
        list.putExtra(AsmListActivity.uiUAFType, receiver);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(ctx instanceof Activity)) list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(list);
    }

    /**
     * Any op other than "Reg" is sent as an authentication; process calls this only for Reg or
     * Auth.
     */
    private static void send(Context ctx, String op, String appID, AuthenticatorInfo info) throws UAFException {
        if ("Reg".equals(op)) {
            ASMRequester.requestRegister(ctx, appID, info);
        } else {
            ASMRequester.requestAuthenticate(ctx, appID, info);
        }
    }

    /**
     * The header's appID is used when present and non-empty. A null header, a null appID or an
     * empty one falls back to the calling app's facet ID.
     */
    private static String appIdOf(Context ctx, OperationHeader header) throws Exception {
        if (header != null && header.appID != null && !header.appID.isEmpty()) return header.appID;
        return UAFFacetID.computeFacetId(ctx);
    }

    // one group per accepted set of the policy: the authenticators named in it and not disallowed
    private static AuthenticatorInfo[][] match(Policy policy, AuthenticatorInfo[] infos) {
        List<AuthenticatorInfo[]> groups = new ArrayList<AuthenticatorInfo[]>();
        // With no policy, no accepted list or no authenticators, the result is an empty array,
        // never null.
        if (policy == null || policy.accepted == null || infos == null) return new AuthenticatorInfo[0][];
        List<String> disallowed = new ArrayList<String>();
        if (policy.disallowed != null) {
            // Only the aaid lists of disallowed criteria count, and the comparison is exact and
            // case-sensitive.
            for (MatchCriteria c : policy.disallowed) if (c.aaid != null) disallowed.addAll(Arrays.asList(c.aaid));
        }
        for (MatchCriteria[] set : policy.accepted) {
            List<AuthenticatorInfo> group = new ArrayList<AuthenticatorInfo>();
            for (MatchCriteria c : set) {
                for (AuthenticatorInfo info : infos) {
                    // A criterion with no aaid list names every authenticator, and criteria in one
                    // set are alternatives. Example: infos A, B, C with accepted [[{aaid
                    // A,B}],[{aaid D}]] and disallowed [{aaid B}] gives [[A]].
                    boolean named = c.aaid == null || Arrays.asList(c.aaid).contains(info.getAaid());
                    // group.contains relies on AuthenticatorInfo.equals, and repeats are removed
                    // only within one group.
                    if (named && !disallowed.contains(info.getAaid()) && !group.contains(info)) group.add(info);
                }
            }
            // Empty groups are dropped, so an index into the result need not match that set's
            // index in policy.accepted.
            if (!group.isEmpty()) groups.add(group.toArray(new AuthenticatorInfo[0]));
        }
        return groups.toArray(new AuthenticatorInfo[0][]);
    }

    // routes an ASM answer by its request code
    public static void processResult(Context ctx, int requestCode, int resultCode, Intent data) throws UAFException {
        // data must not be null. Its "message" extra is passed on to ASMResponder unparsed.
        String message = data.getStringExtra("message");
        // finishApp is true only when the answer arrives through UAFClientActivity.
        boolean finishApp = ctx instanceof UAFClientActivity;
        // Ranges are tested from the top down and the first match wins, so each later branch sees
        // only codes that failed the earlier tests.
        if (requestCode >= ASMManager.ASMGetInfoReqCode) {
            ASMResponder.onGetInfoResponse(ctx, requestCode, message, finishApp);
        } else if ((requestCode & 0xFFFF) >= ASMManager.ASMGetRegistrationReqCode) {
            ASMResponder.onGetRegistrationResponse(requestCode, message);
        } else if (requestCode >= ASMManager.ASMRegisterReqCode) {
            ASMResponder.onRegisterResponse(ctx, message, data, finishApp);
        } else if (requestCode >= ASMManager.ASMAuthenticateReqCode) {
            ASMResponder.onAuthenticateResponse(ctx, message, data, finishApp);
        } else if (requestCode != ASMManager.ASMOpenSettingReqCode && requestCode >= ASMManager.ASMDeRegisterReqCode) {
            ASMResponder.onDeregisterResponse(ctx, message, data, finishApp);
        }
    }

    public static RegistrationRequest getRegistrationRequest() {
        return registrationRequest;
    }

    public static AuthenticationRequest getAuthenticationRequest() {
        return authenticationRequest;
    }

    public static String getFinalChallenge() {
        return finalChallenge;
    }

    /**
     * Replaces the value computed in process for every later getFinalChallenge call.
     */
    public static void setFinalChallenge(String challenge) {
        finalChallenge = challenge;
    }

    public static AuthenticatorInfo[][] getAuthenticatorInfos() {
        return authenticatorInfos;
    }
}
