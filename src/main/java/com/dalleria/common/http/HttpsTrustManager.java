/*
 * Checks a server chain against one CA certificate, which is parsed on every call from the DER
 * bytes that DataManager holds. Each certificate must be signed by the next one, and the last by
 * that CA. Client chains are always refused.
 */
package com.dalleria.common.http;

import com.dalleria.wellavik.onepass.sdk.c.DataManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Trusts a server chain that was signed by the CA certificate set with OnePassManager.SetCACertificate. */
public class HttpsTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("client certificates are not accepted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        X509Certificate ca = getCa();
        // Without a stored CA, every server is refused.
        if (ca == null || chain == null || chain.length == 0) {
            throw new CertificateException("no CA certificate or empty chain");
        }
        try {
            // Example: for a chain of leaf and intermediate, the leaf is verified with the
            // intermediate's key and the intermediate with the CA's key. A chain that already ends
            // with a self-signed CA also passes, because it verifies with its own key.
            for (int i = 0; i < chain.length - 1; i++) {
                chain[i].verify(chain[i + 1].getPublicKey());
            }
            chain[chain.length - 1].verify(ca.getPublicKey());
        } catch (Exception e) {
            // Signature, key and provider failures are all rethrown as one CertificateException.
            throw new CertificateException(e);
        }
        // The leaf's validity dates are checked after the signatures and throw on expiry or a
        // future start date.
        chain[0].checkValidity();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            X509Certificate ca = getCa();
            // Returns an empty array, never null, when no CA is stored or its bytes do not parse.
            return ca == null ? new X509Certificate[0] : new X509Certificate[]{ca};
        } catch (CertificateException e) {
            return new X509Certificate[0];
        }
    }

    private X509Certificate getCa() throws CertificateException {
        byte[] der = DataManager.getCaCertificate();
        if (der == null) {
            return null;
        }
        // Throws CertificateException when the bytes are not a parsable X.509 certificate.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
