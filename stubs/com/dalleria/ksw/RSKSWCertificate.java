package com.dalleria.ksw;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * STAND-IN for the vendor's native certificate parser: an X.509 certificate read with the Java platform,
 * with the getters its caller (OPBioAuthKeyManager.logCertificate) logs.
 */
public class RSKSWCertificate {
    private final X509Certificate cert;

    public RSKSWCertificate(byte[] der, String password) throws RSKSWException {
        try {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new RSKSWException(e.getMessage(), -1);
        }
    }

    public String getSubjectDn() {
        return cert.getSubjectX500Principal().getName();
    }

    /** The certificate policy OIDs (extension 2.5.29.32), DER as hex, or "" when absent. */
    public String getPolicy() {
        byte[] ext = cert.getExtensionValue("2.5.29.32");
        StringBuilder sb = new StringBuilder();
        if (ext != null) {
            for (byte b : ext) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    public String getIssuerOrg() {
        for (String part : cert.getIssuerX500Principal().getName().split(",")) {
            if (part.trim().startsWith("O=")) {
                return part.trim().substring(2);
            }
        }
        return "";
    }

    public String getNotAfterDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(cert.getNotAfter());
    }

    public String getSerialNumber() {
        return cert.getSerialNumber().toString(16);
    }
}
