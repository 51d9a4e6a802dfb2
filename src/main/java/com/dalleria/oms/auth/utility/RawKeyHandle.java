/*
 * Turns a wrapped key handle into its four parts and back. decryptAndParse decrypts the input with
 * the AES key through ASMUtility, then walks the plaintext with a running offset. It reads a
 * one-byte key-handle length, a two-byte public-key length, and then one-byte attestation and
 * signature lengths, each followed by that many bytes. encrypt writes the same layout from the
 * fields and encrypts it with CryptoHelper. Layout problems give null, while crypto or length-read
 * failures are logged and rethrown as TlvException.
 */
package com.dalleria.oms.auth.utility;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.storage2.ImageInfo;

import java.util.Arrays;

/**
 * Layout: [keyHandle len(1)][keyHandle][publicKey len(2)][publicKey][attestation len(1)][attestation][signature len(1)][signature]
 */
public class RawKeyHandle {

    private static final String LOG_TAG = "RawKeyHandle";
    /**
     * These fields are package-private and stay null until the setters run, and encrypt reads
     * .length on all four, so each must be set first.
     */
    byte[] signature, publicKey, attestationCert, keyHandle;
    /**
     * For example, take 12 plaintext bytes: 03 a b c, a two-byte length that readShortAt reads as
     * 2, p q, 01 x, 01 s. The key handle is bytes 1 to 3 and the offset moves to 4. The public key
     * starts at 6 and the offset becomes 8, which is below 12. Attestation length 1 at byte 8
     * gives byte 9 and offset 10. Signature length 1 at byte 10 gives byte 11.
     */
    public static RawKeyHandle decryptAndParse(byte[] decryptedKeyHandle,byte[] aesKey) throws TlvException {

        OnePassLogger.d(LOG_TAG,AppRegistration.decryptString(""), ImageInfo.decodeText(""));

        // It starts empty only so the variable is definitely assigned, and because the catch
        // rethrows, parsing always works on the decrypted bytes.
        byte[] decryptedKH = {};
        int offset = 0;

        try
        {
            decryptedKH = ASMUtility.decryptwithWrapKey(decryptedKeyHandle, aesKey);
        }

        catch (TlvException e){
            OnePassLogger.e(LOG_TAG, AppRegistration.decryptString(""), ImageInfo.decodeText("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, AppRegistration.decryptString(""), ImageInfo.decodeText(""));
            OnePassLogger.d(LOG_TAG,AppRegistration.decryptString(""), ImageInfo.decodeText(""));
            throw e;
        }

        int length = decryptedKH.length;
        // keyhandle
        int keyHandleLen = decryptedKH[offset] & 0xFF;
        // Masking with 0xFF keeps the length in 0 to 255, so this test catches only a zero length,
        // which gives null rather than an exception.
        if(keyHandleLen <= 0) return null;

        byte[] tempKeyHandle = ByteArrayUtil.copyRange(decryptedKH, offset + 1, keyHandleLen);

        offset = offset + 1 + keyHandleLen;
        // Declared outside the try so the value read inside stays in scope for the copy below.
        short tempPublicKeyLen;

        try {
            // A TlvException here is logged and rethrown, unlike the layout checks, which return
            // null.
            tempPublicKeyLen = ByteUtil.readShortAt(decryptedKH, offset);
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG,AppRegistration.decryptString(""),ImageInfo.decodeText("")+e.getMessage());
            OnePassLogger.e(LOG_TAG,AppRegistration.decryptString(""), ImageInfo.decodeText(""));
            OnePassLogger.d(LOG_TAG,AppRegistration.decryptString(""), ImageInfo.decodeText(""));
            throw e;
        }
        int tempPublicKeyOffset = offset + 2;
        byte[] tempPublickKey = ByteArrayUtil.copyRange(decryptedKH, tempPublicKeyOffset, tempPublicKeyLen);

        offset = tempPublicKeyOffset + tempPublicKeyLen;
        // If the public key ends at or past the end of the buffer, no attestation length byte is
        // left and parsing stops with null. The logs record the buffer length and the offset
        // reached.
        if(offset >= length) {
            OnePassLogger.e(LOG_TAG, AppRegistration.decryptString(""), ImageInfo.decodeText(""));
            OnePassLogger.e(LOG_TAG, AppRegistration.decryptString(""), ImageInfo.decodeText("")+length);
            OnePassLogger.e(LOG_TAG, AppRegistration.decryptString(""), ImageInfo.decodeText("")+offset);
            return null;
        }

        int tempAttestationLen = decryptedKH[offset] & 0xFF;
        int tempAttestationOffset = offset + 1;
        byte[] tempAttestation = ByteArrayUtil.copyRange(decryptedKH, tempAttestationOffset, tempAttestationLen);

        offset = tempAttestationOffset + tempAttestationLen;
        // Uses the same guard to make sure the signature length byte exists.
        if(offset >= length) {
            OnePassLogger.e(LOG_TAG, AppRegistration.decryptString(""), ImageInfo.decodeText(""));
            OnePassLogger.e(LOG_TAG, AppRegistration.decryptString(""), ImageInfo.decodeText("")+length);
            OnePassLogger.e(LOG_TAG, AppRegistration.decryptString(""), ImageInfo.decodeText("")+offset);
            return null;
        }

        int tempSignatureLen = decryptedKH[offset] & 0xFF;
        int tempSignatureOffset = offset + 1;
        byte[] tempSignature = ByteArrayUtil.copyRange(decryptedKH, tempSignatureOffset, tempSignatureLen);

        RawKeyHandle rawKeyHandle = new RawKeyHandle();

        rawKeyHandle.setKeyHandle(tempKeyHandle);
        rawKeyHandle.setPublicKey(tempPublickKey);
        rawKeyHandle.setAttestationCert(tempAttestation);
        rawKeyHandle.setSignature(tempSignature);

        OnePassLogger.d(LOG_TAG,AppRegistration.decryptString(""), ImageInfo.decodeText(""));

        return rawKeyHandle;
    }

    public byte[] encrypt(byte[] wrapKey) throws TlvException {
        OnePassLogger.d(LOG_TAG,ImageInfo.decodeText(""), AppRegistration.decryptString(""));
        // Key handle, attestation and signature lengths are written as one byte each, so a length
        // over 255 cannot be written and is rejected with TlvException before any encryption.
        if (keyHandle.length > 0xFF || attestationCert.length > 0xFF || signature.length > 0xFF) {
            throw new TlvException();
        }
        byte[] keyhandleLength = {(byte) keyHandle.length};
        byte[] publickKeyLength = ByteUtil.shortToBytes((short) publicKey.length);
        byte[] attestationCertLength = {(byte) attestationCert.length};
        byte[] signatureLength = {(byte) signature.length};

        // The concatenation order matches the order decryptAndParse reads, so the two must change
        // together.
        byte[] tempKeyHandle = ByteArrayUtil.concat(keyhandleLength, keyHandle, publickKeyLength, publicKey, attestationCertLength, attestationCert, signatureLength, signature);

        byte[] rawKeyhandle = null;

        try{
            // Encryption failures are logged and rethrown, so nothing is returned on that path.
            rawKeyhandle = CryptoHelper.encryptAes(wrapKey, tempKeyHandle);
        }
        catch (TlvException e){
            OnePassLogger.e(LOG_TAG,ImageInfo.decodeText(""), AppRegistration.decryptString("")+e.getMessage());
            OnePassLogger.e(LOG_TAG,ImageInfo.decodeText(""), AppRegistration.decryptString(""));
            OnePassLogger.d(LOG_TAG,ImageInfo.decodeText(""), AppRegistration.decryptString(""));
            throw e;
        }

        OnePassLogger.d(LOG_TAG,ImageInfo.decodeText(""), AppRegistration.decryptString(""));

        return rawKeyhandle;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }
    public byte[] getAttestationCert() {
        return attestationCert;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
    public void setAttestationCert(byte[] attestationCert) {
        this.attestationCert = attestationCert;
    }

    @Override
    public String toString() {
        return ImageInfo.decodeText("")+ Arrays.toString(keyHandle)+ AppRegistration.decryptString("")+ Arrays.toString(publicKey)+
                ImageInfo.decodeText("")+ Arrays.toString(attestationCert)+ AppRegistration.decryptString("")+ Arrays.toString(signature)+
                ImageInfo.decodeText("");
    }
}
