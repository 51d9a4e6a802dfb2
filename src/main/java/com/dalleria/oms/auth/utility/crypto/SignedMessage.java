/*
 * parse reads a DER SEQUENCE into four fields: a version INTEGER, an inner SEQUENCE kept whole as
 * data, the content of an OCTET STRING as certificate, and the last 20 bytes as signature.
 * encodeEnvelope builds a SEQUENCE from a version 0 INTEGER, CipherTags markers, the data as an
 * OCTET STRING and an optional certificate. Both use the shared DerCodec.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.command2.AuthSettings;

public class SignedMessage {
    private byte[] signature;

    private byte[] certificate;

    private byte[] data;

    private int version;
    public DerCodec codec = new DerCodec();

    public SignedMessage() {
    }

    public SignedMessage(byte[] signedMessage) throws CryptoException {
        this.parse(signedMessage);
    }

    /**
     * Encodes and then parses, so the fields come from parsing the built envelope rather than
     * straight from the arguments.
     */
    public SignedMessage(byte[] data, byte[] certificate) throws CryptoException {
        this.parse(this.encodeEnvelope(data, certificate));
    }

    /**
     * bufLen is summed first so the body is allocated once; when certificate is null, both the
     * certificate marker and the certificate are left out.
     */
    public byte[] encodeEnvelope(byte[] data, byte[] certificate) {
        byte[] seq;
        byte[] buf;
        byte[] verBuf;
        byte[] signatureVal = null;
        byte[] certOid = null;
        int bufLen = 0;

        verBuf = codec.encodeInteger(0);
        signatureVal = CipherTags.contentMarker;
        seq = codec.encodeOctetString(data);

        if (certificate != null) {
            certOid = CipherTags.certificateMarker;
            bufLen = certOid.length + certificate.length;
        }
        bufLen += verBuf.length + signatureVal.length + seq.length;

        buf  = new byte[bufLen];

        int p = 0;
        System.arraycopy(verBuf, 0, buf, p, verBuf.length);
        p += verBuf.length;
        System.arraycopy(signatureVal, 0, buf, p, signatureVal.length);
        p += signatureVal.length;
        System.arraycopy(seq, 0, buf, p, seq.length);
        p += seq.length;
        if (certificate != null) {
            System.arraycopy(certOid, 0, buf, p, certOid.length);
            p += certOid.length;
            System.arraycopy(certificate, 0, buf, p, certificate.length);
            p += certificate.length;
        }

        return codec.encodeSequence(buf);
    }

    /**
     * Offsets advance by each reader's headerLength, and the inner SEQUENCE's header plus content
     * is bounds-checked here because readSequence does not check its content.
     */
    public void parse(byte[] target) throws CryptoException {
        int p = 0;
        int len = 0;
        ParseResult r;

        r = codec.readSequence(target, p);
        // Uses assignment rather than +=, since readSequence's headerLength is the offset of the
        // outer body from 0.
        p = r.headerLength;
        r = codec.readInteger(target, p);
        p += r.headerLength;
        version = r.tagValue;

        r = codec.readSequence(target, p);
        len = r.headerLength + r.contentLength;
        if (len < 0 || len > target.length - p) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }

        data = new byte[len];
        System.arraycopy(target, p, data, 0, len);
        p += len;

        r = codec.readOctetString(target, p);
        p += r.headerLength;
        certificate = r.content;

        // The signature is always the final 20 bytes of target, taken regardless of where the
        // parsed items end.
        if (target.length < 20) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }
        signature  = new byte[20];
        System.arraycopy(target, target.length - 20, signature, 0, 20);
    }

    public int getVersion() {
        return version;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public byte[] getSignature() {
        return signature;
    }
}
