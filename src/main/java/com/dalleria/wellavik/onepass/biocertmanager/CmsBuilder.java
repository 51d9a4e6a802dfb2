/*
 * Builds the PKCS#7 pieces used for signing. sign makes a SHA256withRSA signature over the DER of
 * the signed attributes that OPCertManagerUtil builds from content and signReqDt. signedData
 * rebuilds that attribute set and wraps it, the signature and the signer's certificate into a
 * SignedData. It must therefore get the same content and signReqDt that sign got, or the signature
 * will not match the attributes it carries. wrap and unwrap turn the private key's PKCS#8 bytes
 * into AES-CBC ciphertext and back.
 */
package com.dalleria.wellavik.onepass.biocertmanager;

import com.dalleria.wellavik.onepass.biocertmanager.util.OPCertManagerUtil;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.BERSet;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerIdentifier;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** PKCS#7 SignedData (SHA-256 / RSA) from a signature over the signed attributes; key wrapping of the user's private key. */
final class CmsBuilder {
    private CmsBuilder() {
    }

    static byte[] signedData(byte[] signature, byte[] content, byte[] certificate, byte[] signReqDt, boolean attached) throws Exception {
        Certificate cert = Certificate.getInstance(certificate);
        DERSet attrs = OPCertManagerUtil.signedAttributes(content, signReqDt);
        // The signer is identified by the certificate's issuer and serial number; the digest is
        // SHA-256 and the signature algorithm is rsaEncryption with a NULL parameter.
        SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue())),
                OPCertManagerUtil.SHA256, attrs, new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new DEROctetString(signature), null);
        // With attached, the content is carried inside as an OCTET STRING; otherwise the
        // encapsulated content is absent, which is how OPBioCertManager.pdfSign calls it.
        ContentInfo encap = new ContentInfo(PKCSObjectIdentifiers.data, attached ? new DEROctetString(content) : null);
        ASN1EncodableVector certs = new ASN1EncodableVector();
        certs.add(cert);
        // The certificate set is BER, the CRL set is null, and the whole ContentInfo is then
        // encoded as DER.
        SignedData sd = new SignedData(new DERSet(OPCertManagerUtil.SHA256), encap, new BERSet(certs), (ASN1Set) null, new DERSet(signer));
        return new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded(ASN1Encoding.DER);
    }

    static byte[] sign(PrivateKey key, byte[] content, byte[] signReqDt) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key);
        // The signature covers the DER encoding of the attribute SET, so content reaches the
        // signature only through signedAttributes.
        s.update(OPCertManagerUtil.signedAttributes(content, signReqDt).getEncoded(ASN1Encoding.DER));
        return s.sign();
    }

    /** The user's private key, kept AES-encrypted under the first 16 bytes of the bio secret. */
    static PrivateKey unwrap(byte[] encKey, byte[] secret) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(aes(Cipher.DECRYPT_MODE, encKey, secret)));
    }

    static byte[] wrap(PrivateKey key, byte[] secret) throws Exception {
        // key.getEncoded() gives the PKCS#8 form that unwrap parses back with PKCS8EncodedKeySpec.
        return aes(Cipher.ENCRYPT_MODE, key.getEncoded(), secret);
    }

    private static byte[] aes(int mode, byte[] data, byte[] secret) throws Exception {
        byte[] k = new byte[16];
        // The key is the first 16 bytes of secret. A shorter secret leaves the rest of k as zeros:
        // a 10-byte secret gives 10 secret bytes followed by 6 zero bytes. A null secret throws
        // NullPointerException.
        System.arraycopy(secret, 0, k, 0, Math.min(16, secret.length));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is fixed at 16 zero bytes, so wrap and unwrap agree without storing an IV next to
        // the ciphertext.
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

}
