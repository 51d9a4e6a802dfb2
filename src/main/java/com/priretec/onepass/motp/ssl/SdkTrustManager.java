package com.priretec.onepass.motp.ssl;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/** Trust manager used from API 24 on: the same checks as FallbackTrustManager (extra CA first, then the platform). */
class SdkTrustManager extends FallbackTrustManager {
    SdkTrustManager(byte[] cert) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        super(cert);
    }
}
