/*
 * Produces signatures through KSNative's Pkcs1 sign routines. Each call reads a key file, unwraps
 * it with SealedEnvelope under appKey and passes the resulting certificate bytes as the private
 * key to a native routine. That routine writes into a 512-byte buffer, and the first signLength
 * bytes are returned.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.storage2.KeyRecord2;
import com.dalleria.oms.auth.command.RegisterCmdResp;

public class NativeSigner {

    /**
     * isHashMode selects the WithHash native entry point. A negative native return is thrown with
     * the code appended, and a signLength above 512 makes the final arraycopy throw.
     */
    public static byte[] sign(byte[] rawData, String keyFilePath, byte[] appKey, int signLength, boolean isHashMode) throws Exception {
        byte[] privateKey = new SealedEnvelope().unwrap(CryptoByteUtils.readFile(keyFilePath + KeyRecord2.decodeString("")), appKey).getCertificate();
        byte[] signData = new byte[512];
        int nativeSignResult;
        if (isHashMode) {
            nativeSignResult = KSNative.nativePkcs1SignWithHash(signData, rawData, rawData.length, privateKey, privateKey.length, signLength);
        } else {
            nativeSignResult = KSNative.nativePkcs1Sign(signData, rawData, rawData.length, privateKey, privateKey.length, signLength);
        }
        if (nativeSignResult < 0) {
            throw new Exception(RegisterCmdResp.decryptString("") + nativeSignResult);
        }
        DebugLog.log(KeyRecord2.decodeString(""));
        byte[] result = new byte[signLength];
        System.arraycopy(signData, 0, result, 0, signLength);
        return result;
    }

    /**
     * Follows the same steps as sign but uses the SignOther entry points and writes no debug log
     * line.
     */
    public static byte[] signOther(byte[] rawData, String keyFilePath, byte[] appKey, int signLength, boolean isHashMode) throws Exception {
        byte[] privateKey = new SealedEnvelope().unwrap(CryptoByteUtils.readFile(keyFilePath + KeyRecord2.decodeString("")), appKey).getCertificate();
        byte[] signData = new byte[512];
        int nativeSignResult;
        if (isHashMode) {
            nativeSignResult = KSNative.nativePkcs1SignOtherWithHash(signData, rawData, rawData.length, privateKey, privateKey.length, signLength);
        } else {
            nativeSignResult = KSNative.nativePkcs1SignOther(signData, rawData, rawData.length, privateKey, privateKey.length, signLength);
        }
        if (nativeSignResult < 0) {
            throw new Exception(RegisterCmdResp.decryptString("") + nativeSignResult);
        }
        byte[] result = new byte[signLength];
        System.arraycopy(signData, 0, result, 0, signLength);
        return result;
    }

    /**
     * Base64-encodes the bytes from sign and turns them into a String with the platform default
     * charset.
     */
    public static String signAsString(byte[] rawData, String keyFilePath, byte[] appKey, int signLength, boolean isHashMode) throws Exception {
        byte[] signed = sign(rawData, keyFilePath, appKey, signLength, isHashMode);
        byte[] encoded = Base64Util.encode(signed);
        return new String(encoded);
    }
}
