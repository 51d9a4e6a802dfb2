/*
 * Verifies signatures on parsed TLV structures. Each entry point first obtains a public key,
 * either decoded from bytes with CryptoHelper.decodePublicKey or taken from an attached
 * certificate. It then picks the SignatureDispatch method from the algorithm code, using the same
 * 1–6 mapping as CryptoHelper.verifySignature. The class also holds two string decoders.
 */
package com.priretec.fido.core.crypto;

import com.priretec.fido.util.Base64Helper;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.tlv.TlvMessage;
import com.priretec.fido.tlv.TlvPacket;
import com.dalleria.oms.auth.command.UserNameKeyHandle;

import java.security.PublicKey;

public class SignatureVerifier {
    /**
     * Verifies the message's raw data against its trailer as the signature. The same algId chooses
     * both how keyBytes are decoded and which check runs, so a mismatched pair fails in
     * decodePublicKey before the switch.
     */
    public static boolean verifyWithKeyInfo(TlvMessage src, byte[] keyBytes, short flags, short algId) throws TlvException {
        byte[] rawData = src.getRawData();
        byte[] trailer = src.getTrailer();
        PublicKey publicKey = CryptoHelper.decodePublicKey(keyBytes, flags, algId);
        switch (algId) {
            case 1:
                return SignatureDispatch.verifyRsaEncoded(rawData, trailer, publicKey);
            case 2:
                return SignatureDispatch.verifyRsaRaw(rawData, trailer, publicKey);
            case 3:
                return SignatureDispatch.verifyEc(rawData, trailer, publicKey);
            case 4:
                return SignatureDispatch.verifyEcHashed(rawData, trailer, publicKey);
            case 5:
                return SignatureDispatch.verifyRsaPssEncoded(rawData, trailer, publicKey);
            case 6:
                return SignatureDispatch.verifyRsaPssRaw(rawData, trailer, publicKey);
            default:
                throw new TlvException(UserNameKeyHandle.decodeString(""));
        }
    }

    public static boolean verifyWithRequest(TlvPacket src) throws TlvException {
        PublicKey publicKey;
        // In the extended form, the key comes from the certificate in the first extension, and
        // null extensions throw. An empty array would throw ArrayIndexOutOfBoundsException
        // instead. Otherwise the proof bytes are decoded as a key using the packet's flags as
        // format and its mode as type.
        if (src.isExtended()) {
            byte[][] extensions = src.getExtensions();
            if (extensions == null) {
                throw new TlvException();
            }
            publicKey = CryptoHelper.parseCertificate(extensions[0]).getPublicKey();
        } else {
            publicKey = CryptoHelper.decodePublicKey(src.getProof(), src.getFlags().shortValue(), src.getMode().shortValue());
        }
        byte[] rawData = src.getExtra();
        byte[] trailer = src.getHeader();
        // The mode that chose the key type also chooses the check; getExtra supplies the signed
        // data and getHeader the signature.
        switch (src.getMode()) {
            case 1:
                return SignatureDispatch.verifyRsaEncoded(rawData, trailer, publicKey);
            case 2:
                return SignatureDispatch.verifyRsaRaw(rawData, trailer, publicKey);
            case 3:
                return SignatureDispatch.verifyEc(rawData, trailer, publicKey);
            case 4:
                return SignatureDispatch.verifyEcHashed(rawData, trailer, publicKey);
            case 5:
                return SignatureDispatch.verifyRsaPssEncoded(rawData, trailer, publicKey);
            case 6:
                return SignatureDispatch.verifyRsaPssRaw(rawData, trailer, publicKey);
            default:
                throw new TlvException(Base64Helper.unscrambleString(""));
        }
    }

    // Reverses the alternating XOR scrambling, walking from the last character towards the first.
    public static String decodeXorString(String src) {
        int i = src.length();
        char[] dst = new char[i];
        --i;

        int k;
        // Positions are keyed from the end: the last character is XORed with 0x22, the one before
        // it with 0x64, and so on alternately. For a three-character input, indexes 2 and 0 use
        // 0x22 and index 1 uses 0x64. An odd length leaves index 0 alone in its final step, and
        // the break stops before reading index -1.
        for(k = i; k >= 0; k -= 2) {
            char current = (char) (src.charAt(k) ^ 0x22);
            int j = k - 1;
            dst[k] = current;
            if (j < 0) {
                break;
            }

            char preceding = (char) (src.charAt(j) ^ 0x64);
            dst[j] = preceding;
        }

        return new String(dst);
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decodeString(String s) {
        return s;
    }
}
