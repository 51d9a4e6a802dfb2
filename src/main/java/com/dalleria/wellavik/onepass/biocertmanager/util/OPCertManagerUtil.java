/*
 * Builds the CMS signed-attribute set for a piece of content, and the DER DigestInfo a PKCS#1
 * signer needs over it. This lets an outside signer sign exactly the attributes that later go into
 * SignedData. signedAttributes is the shared core; getAthenticatedAttributes hashes its DER
 * encoding. Every digest is SHA-256.
 */
package com.dalleria.wellavik.onepass.biocertmanager.util;

import com.dalleria.common.error.OPException;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERUTCTime;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.DigestInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * PKCS#7 helpers: the signed attributes of a signature (content type, signing time from signReqDt
 * "yyyyMMddHHmmss" when given, SHA-256 message digest of the transaction or the document) and the DigestInfo over
 * them that a PKCS#1 signer turns into the signature value.
 */
public class OPCertManagerUtil {
    /**
     * Shared algorithm identifier for the DigestInfo, built with no parameters.
     */
    public static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);

    /** DER DigestInfo(SHA-256, SHA-256(DER of the signed attributes)); tranData or documentData is the signed content. */
    public static byte[] getAthenticatedAttributes(byte[] tranData, byte[] documentData, byte[] certificate, byte[] signReqDt) throws OPException {
        try {
            // tranData wins when both contents are given. If both are null, the digest throws and
            // the caller gets an OPException.
            byte[] attrs = signedAttributes(tranData != null ? tranData : documentData, signReqDt).getEncoded(ASN1Encoding.DER);
            // Hashes the DER of the whole SET, the form CMS signs, and wraps it as DigestInfo. A
            // raw RSA PKCS#1 v1.5 signer applied to it then yields a standard SHA256withRSA value.
            return new DigestInfo(SHA256, sha256(attrs)).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            // Any failure, an unparsable date included, is wrapped with only its message.
            throw new OPException(String.valueOf(e.getMessage()));
        }
    }

    /** The SubjectPublicKeyInfo (DER) of an encoded public key. */
    public static byte[] getSequencePubkeyInfo(byte[] publicKey) throws Exception {
        // Parses the bytes as a SubjectPublicKeyInfo structure and re-encodes it in DER; input of
        // any other shape throws.
        return SubjectPublicKeyInfo.getInstance(publicKey).getEncoded(ASN1Encoding.DER);
    }

    public static DERSet signedAttributes(byte[] content, byte[] signReqDt) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
        // Only the first 14 bytes are read, as yyyyMMddHHmmss in UTC; extra bytes are ignored. A
        // null or shorter value drops the signing-time attribute, and a prefix that does not parse
        // throws ParseException.
        if (signReqDt != null && signReqDt.length >= 14) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            v.add(new Attribute(CMSAttributes.signingTime, new DERSet(new DERUTCTime(f.parse(new String(signReqDt, 0, 14))))));
        }
        // The message digest covers the raw content. Because DER orders the members of a SET by
        // encoding, the order of the add calls does not fix the encoded order.
        v.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(sha256(content)))));
        return new DERSet(v);
    }

    public static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

}
