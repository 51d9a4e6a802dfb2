/*
 * Coordinates the OTP SDK for one site, and every other call depends on the OTPInitInfo stored by
 * init. Server calls build a JSON POST body, add the site id and pass it with the caller's Handler
 * to SslSetup. Seed calls build a fresh OtpAuthManager keyed by site id and service id to
 * register, check, list, delete or load seeds. generateOtp loads a stored seed and gives it to
 * TimeOtpGenerator. Before a successful init, seed calls and requests fail with
 * ERROR_INVALIDPARAM.
 */
package com.priretec.onepass.motp.api;

import android.content.Context;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.priretec.onepass.motp.OtpAuthManager;
import com.priretec.onepass.motp.TimeOtpGenerator;
import com.priretec.onepass.motp.data.OTPInitInfo;
import com.priretec.onepass.motp.error.SmartOTPError;
import com.priretec.onepass.motp.error.SmartOTPException;
import com.priretec.onepass.motp.ssl.SslSetup;

/**
 * Entry point of the SmartOTP SDK: init with the site (OTPInitInfo), server requests (site information, seed issue),
 * the seed store per service (through OtpAuthManager, user = site id) and OTP generation (TimeOtpGenerator).
 * The decoders return their argument unchanged (hidden strings).
 */
public class SmartOTPManager {

    public enum HashAlgorithm { SHA1, SHA256 }

    /**
     * Created lazily by getInstance and shared process-wide; getInstance is synchronized, so two
     * threads cannot create two instances.
     */
    private static SmartOTPManager instance;

    /**
     * Stays SHA1 until setHashAlgorithm is called.
     */
    private HashAlgorithm hashAlgorithm = HashAlgorithm.SHA1;
    private OTPInitInfo initInfo;

    public static synchronized SmartOTPManager getInstance() {
        if (instance == null) instance = new SmartOTPManager();
        return instance;
    }

    public void init(OTPInitInfo info) throws SmartOTPException {
        // Rejects a null info, a null context, and a null or empty site id; when the check fails,
        // any earlier initInfo stays in place.
        if (info == null || info.getContext() == null || info.getSiteId() == null || info.getSiteId().isEmpty())
            throw new SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, "");
        // Replaces any earlier info, so later seed calls and requests use the new site.
        this.initInfo = info;
    }

    public OTPInitInfo getInitInfo() {
        return initInfo;
    }

    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(HashAlgorithm algorithm) {
        this.hashAlgorithm = algorithm;
    }

    private OtpAuthManager account(String svcId) throws SmartOTPException {
        // Guards every seed operation, because without init there is no site id to key the store.
        if (initInfo == null) throw new SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, "");
        // A new manager is built on every call; none is cached here.
        return new OtpAuthManager(initInfo.getSiteId(), svcId, initInfo.getContext());
    }

    /** Asks the OTP server (topsURL + "/siteInfo") for the site's services; the reply (SiteInfoList JSON) reaches the handler as msg.obj with what 0. */
    public void requestSiteInfo(Handler handler) throws SmartOTPException {
        request("/siteInfo", new JsonObject(), handler);
    }

    /** Asks the OTP server (topsURL + "/issue") for the seed of a service, given the user's auth code; reply {resultCode, seed (base64)}. */
    public void requestIssue(String svcId, String authCode, Handler handler) throws SmartOTPException {
        JsonObject body = new JsonObject();
        body.addProperty("svcId", svcId);
        body.addProperty("authCode", authCode);
        request("/issue", body, handler);
    }

    private void request(String path, JsonObject body, Handler handler) throws SmartOTPException {
        // Needs both init and a server URL; a missing URL fails before any request is started.
        if (initInfo == null || initInfo.getTopsURL() == null)
            throw new SmartOTPException(SmartOTPError.ERROR_INVALIDPARAM, "");
        // The site id is added last and overwrites any siteId the caller put in; requestIssue's
        // body, for example, ends as {svcId, authCode, siteId}.
        body.addProperty("siteId", initInfo.getSiteId());
        // The target is topsURL with the path appended, for example topsURL + "/issue", and it is
        // always sent with POST.
        SslSetup.startRequest(initInfo.getContext(), initInfo.getTopsURL() + path, 0, body.toString(), "POST", handler);
    }

    public void registerService(String svcId, byte[] seed) throws SmartOTPException {
        account(svcId).register(seed);
    }

    public boolean isRegisteredService(String svcId) throws SmartOTPException {
        return account(svcId).isRegistered();
    }

    public String[] getRegisteredServices() throws SmartOTPException {
        // A null service id is passed, so the manager works at site level; its listUserIds result
        // is returned as is.
        return account(null).listUserIds();
    }

    public void deleteService(String svcId) throws SmartOTPException {
        account(svcId).deleteKey();
    }

    /** The current OTP of a registered service. */
    public String generateOtp(String svcId, int digits) throws SmartOTPException {
        // A null result from loadSecret is treated as no seed stored for the service.
        byte[] seed = account(svcId).loadSecret();
        if (seed == null) throw new SmartOTPException(SmartOTPError.ERROR_NOTFOUND_WRAPKEY, "");
        // The digit count is passed straight through with no range check here.
        return new TimeOtpGenerator().generateOtpWithKey(seed, "", digits);
    }

    /**
     * Identity: returns s as given, null included.
     */
    public static String decodeText(String s) { return s; }

    public static String decodeString(String s) { return s; }

    public static String unscramble(String s) { return s; }
}
