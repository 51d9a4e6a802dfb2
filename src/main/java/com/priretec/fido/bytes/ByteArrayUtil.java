/*
 * Static byte-array helpers: joining arrays, copying ranges and hashing by delegating to ByteUtil
 * and CryptoHelper, and producing lowercase hex through HexCodec.
 */
package com.priretec.fido.bytes;

import com.dalleria.oms.auth.utility.crypto.HexCodec;
import com.priretec.fido.core.crypto.CryptoHelper;
import com.priretec.fido.core.exception.TlvException;

public class ByteArrayUtil {

    /**
     * Null parts count as length zero and are skipped, so concat({1,2}, null, {3}) gives {1,2,3},
     * and a call with no parts gives an empty array.
     */
    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            length += p == null ? 0 : p.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] p : parts) {
            if (p != null) {
                System.arraycopy(p, 0, result, offset, p.length);
                offset += p.length;
            }
        }
        return result;
    }

    public static byte[] copyRange(byte[] source, int offset, int length) throws TlvException {
        return ByteUtil.copyRange(source, offset, length);
    }

    /**
     * Makes the same call as copyRange, so both throw TlvException in the same cases.
     */
    public static byte[] subArray(byte[] source, int offset, int length) throws TlvException {
        return ByteUtil.copyRange(source, offset, length);
    }

    public static String toHex(byte[] data) {
        return HexCodec.toLowerHex(data);
    }

    public static String toHexString(byte[] data) {
        // Produces the same output as toHex.
        return HexCodec.toLowerHex(data);
    }

    public static byte[] hashSha256Chain(byte[] first, byte[] second, byte[] third, byte[] fourth) {
        try {
            return CryptoHelper.hashSha256Chain(first, second, third, fourth);
        } catch (TlvException e) {
            // Turns the checked TlvException into an unchecked one that carries only its message.
            throw new IllegalStateException(e.getMessage());
        }
    }

    // Hidden-string decoders: return their argument unchanged.
    public static String decodeBytes(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
