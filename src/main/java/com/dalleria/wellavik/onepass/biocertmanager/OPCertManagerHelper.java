/*
 * Holds the state of one certificate-update job for an issue type. A per-type shared instance
 * wraps a CertIssuer that makes the new key pair and reports its public-key hash, and the setters
 * collect the old certificate's data. update() then posts an updateCert request to the device
 * server. getPublicKeyHASH and update both read the hash from the same issuer, so the pair made by
 * generateKeyPair on this instance is the one the request names. The three signing methods only
 * delegate to Signing and read none of this state.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.error.OPException;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;

import org.json.JSONObject;

/**
 * A certificate of an issue type for the append jobs: the new key pair (issueCert/updateCert commands carry its hash),
 * the update of the old certificate as a server job, and P1/P7/PDF signing with the user's key.
 */
public class OPCertManagerHelper {
    private final String issueType;
    private final CertIssuer issuer;
    private AdditionalIssueInfoContext issueInfo;
    private AdditionalCertInfoContext oldCertInfo;
    private byte[] oldTokenData;
    private byte[] oldCertificate;
    private byte[] oldEncPrivateKey;
    private String oldTokenKey;
    /**
     * The one shared helper. It is replaced whenever another issue type is asked for, which drops
     * every old-certificate field set on the previous instance.
     */
    private static OPCertManagerHelper current;

    private OPCertManagerHelper(String issueType, Context context) {
        this.issueType = issueType;
        this.issuer = new CertIssuer(context);
    }

    /** The helper of the running append job (the key pair made for its command is the one the update certifies). */
    public static synchronized OPCertManagerHelper getInstance(String issueType, Context context) {
        // String.valueOf turns a null issue type into the text "null", so two null requests reuse
        // the instance instead of throwing. For example, getInstance("A") then getInstance("B")
        // builds a new helper, and a later getInstance("A") builds yet another.
        if (current == null || !String.valueOf(issueType).equals(String.valueOf(current.issueType))) {
            current = new OPCertManagerHelper(issueType, context);
        }
        return current;
    }

    public void setIssueInfo(AdditionalIssueInfoContext issueInfo) {
        this.issueInfo = issueInfo;
    }

    public void generateKeyPair() throws OPException {
        try {
            issuer.generateKeyPair();
        } catch (Exception e) {
            // Any failure of the issuer, checked or not, becomes OPException code 6039 carrying
            // the cause's message.
            throw new OPException(e.getMessage(), 6039);
        }
    }

    public String getPublicKeyHASH() throws OPException {
        try {
            return issuer.getPublicKeyHash();
        } catch (Exception e) {
            // String.valueOf keeps a null cause message from reaching the exception as null; it
            // arrives as the text "null".
            throw new OPException(String.valueOf(e.getMessage()), 6039);
        }
    }

    public void setOldCertInfo(AdditionalCertInfoContext oldCertInfo) {
        this.oldCertInfo = oldCertInfo;
    }

    public void setOldTokenData(byte[] oldTokenData) {
        this.oldTokenData = oldTokenData;
    }

    public void setOldCertificate(byte[] oldCertificate) {
        this.oldCertificate = oldCertificate;
    }

    public void setOldEncPrivateKey(byte[] oldEncPrivateKey) {
        this.oldEncPrivateKey = oldEncPrivateKey;
    }

    public void setOldTokenKey(String oldTokenKey) {
        this.oldTokenKey = oldTokenKey;
    }

    /** Asks the server for a certificate of the new key in place of the old one; the old key signs the request. */
    public void update(byte[] pendingData, Handler handler, int what) {
        // Any part left unset is absent from the body, because JSONObject.put with a null value
        // adds no mapping; this covers oldTokenKey too.
        JSONObject body = new JSONObject();
        try {
            body.put("issueType", issueType);
            if (issueInfo != null) {
                body.put("caCode", issueInfo.getCaCode());
            }
            if (oldCertInfo != null) {
                body.put("oldTokenSN", oldCertInfo.getTokenSN());
            }
            body.put("oldTokenKey", oldTokenKey);
            if (oldCertificate != null) {
                body.put("oldCertificate", Base64URLHelper.encodeToString(oldCertificate));
            }
            // The proof needs both the wrapped old key and the token data that unwraps it. The old
            // key signs the bytes of the new key's hash string, which ties the new key to the
            // holder of the old one.
            if (oldEncPrivateKey != null && oldTokenData != null) {
                byte[] proof = CmsBuilder.sign(CmsBuilder.unwrap(oldEncPrivateKey, oldTokenData), issuer.getPublicKeyHash().getBytes(), null);
                body.put("oldKeySign", Base64URLHelper.encodeToString(proof));
            }
        } catch (Exception ignored) {
        }
        // The request is sent with whatever entries were put before any exception. pendingData and
        // the handler/what pair are passed through to the issuer's request.
        issuer.request(ServerConfig.getDeviceUrl(), "updateCert", body, pendingData, handler, what);
    }

    public Bundle p1Sign(byte[] data, byte[] certificate, byte[] encKey, byte[] secret, byte[] date) {
        // Returns Signing's Bundle: resultCode 1200 with signedData on success, or 6063 with the
        // error message.
        return Signing.p1(data, encKey, secret, date);
    }

    public Bundle p7Sign(byte[] data, byte[] certificate, byte[] encKey, byte[] secret, byte[] date) {
        // true means the signed data is embedded in the SignedData.
        return Signing.cms(data, certificate, encKey, secret, date, true);
    }

    public Bundle pdfSign(byte[] data, byte[] certificate, byte[] encKey, byte[] secret, byte[] date) {
        // false gives a detached SignedData: the document bytes are hashed but not embedded.
        return Signing.cms(data, certificate, encKey, secret, date, false);
    }
}
