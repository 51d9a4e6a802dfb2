/*
 * Fronts the certificate code. setOIDInfo stores the oid pair that issue sends with the issueCert
 * command to the device URL from ServerConfig, and the result arrives later on the given Handler.
 * p7Sign and pdfSign differ only in whether the content is attached, both calling Signing.cms.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.wellavik.onepass.sdk.c.ServerConfig;

import org.json.JSONObject;

/** The bio certificate: issued by the server (issueCert job), used for PKCS#7 signing. */
public class OPBioCertManager {
    private final CertIssuer issuer;
    private int oid;
    private String oidInfo;

    public OPBioCertManager(Context context) {
        this.issuer = new CertIssuer(context);
    }

    /**
     * Returns a new manager on every call, each with its own CertIssuer and therefore its own key
     * pair.
     */
    public static OPBioCertManager getInstance(Context context) {
        return new OPBioCertManager(context);
    }

    /**
     * Call this before issue. Otherwise oid is 0 and oidInfo is null, and putting a null value
     * into JSONObject leaves the key out of the body.
     */
    public void setOIDInfo(int oid, String oidInfo) {
        this.oid = oid;
        this.oidInfo = oidInfo;
    }

    /** pendingData is the bio secret the new private key is wrapped with. */
    public void issue(byte[] pendingData, Handler handler, int what) {
        JSONObject body = new JSONObject();
        try {
            body.put("oid", oid);
            body.put("oidInfo", oidInfo);
        } catch (Exception ignored) {
        }
        // The request runs asynchronously; this method returns before the reply reaches handler.
        issuer.request(ServerConfig.getDeviceUrl(), "issueCert", body, pendingData, handler, what);
    }

    public Bundle p7Sign(byte[] data, byte[] certificate, byte[] encKey, byte[] secret, byte[] date) {
        // Signing.cms gets attached set to true, so the signed data carries the content.
        return Signing.cms(data, certificate, encKey, secret, date, true);
    }

    public Bundle pdfSign(byte[] data, byte[] certificate, byte[] encKey, byte[] secret, byte[] date) {
        // attached is false here, which gives a detached signature without the content.
        return Signing.cms(data, certificate, encKey, secret, date, false);
    }
}
