/*
 * Runs the client side of a key exchange over a SecureChannel transport. Outgoing messages are
 * built here and sealed with transport.encryptRecord; incoming records are opened with
 * transport.decryptRecord and parsed with bounds checks. generateHandshake creates the
 * CipherEngine and nonce that verifyHandshake and verifyResponse use later, so it must run first.
 * verifyHandshake must then set the key part before verifyResponse decrypts with it. Device
 * identity comes from the DeviceInfo2 statics set by the constructors.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;

import com.priretec.fido.tlv.TlvPacket;
import com.dalleria.oms.auth.command.RegisterCmd;

import java.io.IOException;

public class SecureChannel2 implements ErrorCodes {

    protected SecureChannel transport;
    private CipherEngine cipher;
    private byte[] randomBytes;
    private byte[] keyPart;
    protected byte[] sessionKey;
    protected byte[] derivedKey;
    private byte[] encryptedNonce;
    private byte[] expectedMac;
    private String deviceNumber;

    public SecureChannel2() {
        this.transport = new SecureChannel();
    }

    public SecureChannel2(Context aContext) {
        this();
        DeviceInfo2.initFromTelephony(aContext);
    }

    public SecureChannel2(String deviceNumber, Context aContext) {
        this();
        DeviceInfo2.initWithNumber(deviceNumber, aContext);
    }

    /**
     * Layout: one byte from DeviceInfo2.getDefaultCode, then the 12-byte padded number, 13 bytes
     * in all.
     */
    private byte[] buildRequestHeader() {
        byte[] raw = padDeviceNumber();

        byte[] header = new byte[13];

        header[0] = DeviceInfo2.getDefaultCode();
        System.arraycopy(raw, 0, header, 1, 12);

        return header;
    }

    /**
     * Fits the stored phone number into 12 bytes. A 10-byte number gets two trailing spaces, an
     * 11-byte one gets one, a 12-byte one is copied as is, and a 13-byte one keeps its first 12.
     * Any other length leaves all 12 bytes zero. A null number throws NullPointerException.
     */
    private byte[] padDeviceNumber() {
        deviceNumber = DeviceInfo2.getPhoneNumber();

        byte[] encoded = deviceNumber.getBytes();
        byte[] result = new byte[12];

        if (encoded.length == 10) {
            System.arraycopy(encoded, 0, result, 0, 10);
            result[10] = ' ';
            result[11] = ' ';
        } else if (encoded.length == 11) {
            System.arraycopy(encoded, 0, result, 0, 11);
            result[11] = ' ';
        } else if (encoded.length == 12) {
            System.arraycopy(encoded, 0, result, 0, 12);
        } else if (encoded.length == 13) {
            System.arraycopy(encoded, 0, result, 0, 12);
        }
        return result;
    }

    public byte[] encryptRequest(String path) throws IOException, CryptoException {
        byte[] payload = CryptoByteUtils.readFile(path + RegisterCmd.decodeString(""));

        byte[] buffer = new byte[payload.length + 2];

        // Two-byte big-endian length prefix; for example, a 300-byte file gives 0x01 0x2C.
        buffer[0] = (byte) ((payload.length >> 8) & 0xff);
        buffer[1] = (byte) (payload.length & 0xff);

        System.arraycopy(payload, 0, buffer, 2, payload.length);

        return transport.encryptRecord(buffer);
    }

    public byte[] readTransport() throws IOException, CryptoException {
        return transport.buildClientHello();
    }

    public int writeChunk(byte[] buffer) throws IOException, CryptoException {
        return transport.processServerRecord(buffer);
    }

    /**
     * Sends the request header, one nonce-length byte and the nonce. It also creates the cipher
     * that both verify methods later use.
     */
    public byte[] generateHandshake() throws IOException, CryptoException {

        byte[] raw = buildRequestHeader();
        this.cipher = new CipherEngine();
        this.randomBytes = cipher.generateNonce();

        byte[] buffer = new byte[raw.length + 1 + randomBytes.length];
        System.arraycopy(raw, 0, buffer, 0, raw.length);
        buffer[raw.length] = (byte) (randomBytes.length);
        System.arraycopy(randomBytes, 0, buffer, raw.length + 1, randomBytes.length);

        return transport.encryptRecord(buffer);
    }

    public byte[] decryptPayload(byte[] aIn) throws IOException, CryptoException {

        byte[] inner = transport.decryptRecord(aIn);

        checkLength(inner, 0, 1);
        // The length byte is read as a signed value, so 0x80 and above turn negative and
        // checkLength rejects them.
        int len = inner[0];
        checkLength(inner, 1, len);

        byte[] buffer = new byte[len];
        System.arraycopy(inner, 1, buffer, 0, len);
        return buffer;
    }

    public byte[] encryptHeader() throws IOException, CryptoException {
        byte[] header = buildRequestHeader();
        return transport.encryptRecord(header);
    }

    /**
     * Skips 12 bytes, then reads a one-byte-length key part and a second one-byte-length field
     * that is passed over. Two two-byte-length blocks follow and go to KSNative.d with the header.
     * Last comes the encrypted nonce. Decrypted with the received key part, that nonce must equal
     * the padded device number, or an Exception is thrown.
     */
    public void verifyHandshake(byte[] aIn) throws IOException, CryptoException, Exception {
        byte[] plain = transport.decryptRecord(aIn);

        int offset = 0;
        int tmpLen = 0;

        offset += 12;

        checkLength(plain, offset, 1);
        tmpLen = plain[offset++] & 0xff;
        checkLength(plain, offset, tmpLen);
        this.keyPart = new byte[tmpLen];
        System.arraycopy(plain, offset, keyPart, 0, keyPart.length);
        offset += keyPart.length;

        checkLength(plain, offset, 1);
        tmpLen = plain[offset++] & 0xff;
        checkLength(plain, offset, tmpLen);
        offset += tmpLen;

        // 서명 대상: 처음부터 현재 위치까지
        byte[] header = new byte[offset];
        System.arraycopy(plain, 0, header, 0, header.length);

        checkLength(plain, offset, 2);
        // Big-endian: bytes 0x01 0x00 give 256.
        tmpLen = (plain[offset++] & 0xff) * 256 + (plain[offset++] & 0xff);
        checkLength(plain, offset, tmpLen);

        byte[] encChain = new byte[tmpLen];
        System.arraycopy(plain, offset, encChain, 0, encChain.length);
        offset += encChain.length;

        checkLength(plain, offset, 2);
        tmpLen = (plain[offset++] & 0xff) * 256 + (plain[offset++] & 0xff);
        checkLength(plain, offset, tmpLen);

        byte[] aad = new byte[tmpLen];
        System.arraycopy(plain, offset, aad, 0, aad.length);
        offset += aad.length;
        KSNative.d(encChain, header, aad);

        checkLength(plain, offset, 1);
        tmpLen = plain[offset++];
        checkLength(plain, offset, tmpLen);
        this.encryptedNonce = new byte[tmpLen];
        System.arraycopy(plain, offset, encryptedNonce, 0, encryptedNonce.length);

        // Must come before cipher.decrypt below, which depends on the key part just received.
        cipher.setKeyPart(keyPart);

        byte[] hostCrc = padDeviceNumber();

        byte[] clientCrc = cipher.decrypt(encryptedNonce);

        if (!CryptoByteUtils.bytesEqual(clientCrc, hostCrc)) {
            throw new Exception(TlvPacket.decodeString(""));
        }
    }

    /**
     * Sends the same 13-byte request header as encryptHeader.
     */
    public byte[] encryptStatusRequest() throws IOException, CryptoException {
        byte[] header = buildRequestHeader();
        return transport.encryptRecord(header);
    }

    /**
     * Drops the first two bytes of the record and decrypts the rest with the handshake cipher. It
     * then reads a session key and a derived key, each with a two-byte length, and a MAC with a
     * one-byte length. Returns 0 when the HMAC of both keys, length prefixes included, matches the
     * received MAC, and -206 when it does not.
     */
    public int verifyResponse(byte[] aIn) throws IOException, CryptoException {

        byte[] inner = transport.decryptRecord(aIn);

        checkLength(inner, 0, 2);
        byte[] buffer = new byte[inner.length - 2];
        System.arraycopy(inner, 2, buffer, 0, inner.length - 2);

        buffer = cipher.decrypt(buffer);

        int offset = 0;

        checkLength(buffer, offset, 2);
        int tmpLen = (buffer[offset++] & 0xff) * 256 + (buffer[offset++] & 0xff);
        checkLength(buffer, offset, tmpLen);
        sessionKey = new byte[tmpLen];
        System.arraycopy(buffer, offset, sessionKey, 0, sessionKey.length);
        offset += sessionKey.length;

        checkLength(buffer, offset, 2);
        tmpLen = (buffer[offset++] & 0xff) * 256 + (buffer[offset++] & 0xff);
        checkLength(buffer, offset, tmpLen);
        derivedKey = new byte[tmpLen];
        System.arraycopy(buffer, offset, derivedKey, 0, derivedKey.length);
        offset += derivedKey.length;

        checkLength(buffer, offset, 1);
        tmpLen = buffer[offset] & 0xff;
        checkLength(buffer, offset + 1, tmpLen);
        expectedMac = new byte[tmpLen];
        // The pre-increment moves past the MAC's length byte before copying.
        System.arraycopy(buffer, ++offset, expectedMac, 0, expectedMac.length);
        offset += expectedMac.length;

        // Covers the two length-prefixed keys from the start of the buffer, so the MAC is checked
        // over exactly the bytes that were just parsed.
        byte[] macData = new byte[2 + sessionKey.length + 2 + derivedKey.length];
        System.arraycopy(buffer, 0, macData, 0, macData.length);

        byte[] dynKey = cipher.key;

        byte[] realMac = transport.hmac(dynKey, macData);

        if (!CryptoByteUtils.bytesEqual(expectedMac, realMac)) {
            return -206;
        }
        return 0;
    }

    /**
     * Example: data of 10 bytes, offset 8 and length 3 throws, because only 2 bytes remain. A zero
     * length at offset equal to data.length passes.
     */
    private static void checkLength(byte[] data, int offset, int length) throws CryptoException {
        if (length < 0 || offset < 0 || offset > data.length || length > data.length - offset) {
            throw new CryptoException("Malformed record");
        }
    }

    public byte[] getSessionKey() {
        return this.sessionKey;
    }

    public byte[] getDerivedKey() {
        return this.derivedKey;
    }
}
