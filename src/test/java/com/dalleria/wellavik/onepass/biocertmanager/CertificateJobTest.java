/*
 * Tests the bio certificate manager in two halves. First, OPBioCertManager.issue is called with a
 * secret. It must fail with an AssertionError caused by UnsupportedEncodingException and leave the
 * certificate table empty. Then a self-signed RSA certificate is built with SpongyCastle, and its
 * private key is wrapped with the same secret by CmsBuilder.wrap. The manager's p7Sign and pdfSign
 * outputs are parsed as CMS and verified against that certificate. A wrong secret must give result
 * 6063.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Certificate issue as a server job (stops at a hidden string), then PKCS#7 signing with a certificate and the wrapped key. */
@RunWith(RobolectricTestRunner.class)
public class CertificateJobTest {

    @Test
    public void issueStopsAtHiddenCharsetAndSigningMakesVerifiablePkcs7() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same secret is used for issue, key wrapping and both signings; only the last call
        // uses a different one.
        byte[] secret = "0123456789abcdef-bio-secret".getBytes();
        OPBioCertManager manager = OPBioCertManager.getInstance(context);
        // the new public key is base64url-encoded by Base64Codec.encodeToString, whose charset name is a hidden string
        AssertionError stop = assertThrows(AssertionError.class, () -> manager.issue(secret, new Handler(Looper.getMainLooper()), 1000));
        assertTrue(stop.getCause() instanceof UnsupportedEncodingException);
        // Nothing was stored, so a new handler on the same context lists no certificates.
        assertEquals(0, new OPBioSQLiteOpenHandler(context).getAllCertificateList().length);

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA; the certificate below is self-signed (issuer and subject both CN=user),
        // with serial 1, valid from now for 86400000 ms, one day.
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        X500Name name = new X500Name("CN=user");
        byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
        // The private key is wrapped with the secret; the manager must unwrap it with that same
        // secret before signing.
        byte[] encKey = CmsBuilder.wrap(kp.getPrivate(), secret);
        byte[] data = "transfer 100 to B".getBytes("UTF-8");

        // signReqDt is a UTC time in yyyyMMddHHmmss form, one minute ahead of now, passed as its
        // string bytes.
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        byte[] signReqDt = utc.format(new Date(System.currentTimeMillis() + 60000)).getBytes();
        Bundle signed = manager.p7Sign(data, cert, encKey, secret, signReqDt);
        // 1200 is the success code expected here; the signature bytes come back under
        // "signedData".
        assertEquals(1200, signed.getInt("resultCode"));
        CMSSignedData cms = new CMSSignedData(signed.getByteArray("signedData"));
        // Takes the first signer and verifies its signature with the public key of the certificate
        // built above.
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder holder = new X509CertificateHolder(cert);
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));

        // pdfSign gets null for the time and returns a detached signature without the data, so the
        // data is supplied again as CMSProcessableByteArray to verify it.
        Bundle detached = manager.pdfSign(data, cert, encKey, secret, null);
        CMSSignedData pdf = new CMSSignedData(new CMSProcessableByteArray(data), detached.getByteArray("signedData"));
        assertTrue(pdf.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));

        // a wrong secret cannot unwrap the private key
        assertEquals(6063, manager.p7Sign(data, cert, encKey, "wrong-secret-0000".getBytes(), null).getInt("resultCode"));
    }
}
