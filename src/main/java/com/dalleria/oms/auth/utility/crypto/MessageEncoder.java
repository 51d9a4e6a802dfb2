/*
 * Builds byte messages from length-prefixed fields. The layout is a one-byte header length, the
 * header, a one-byte payload length and the payload. If text is given, a one-byte length and the
 * XOR-masked text follow; otherwise a single zero byte ends the message. The certificate-based
 * entry points take their header from CertificateInfo.getSignatureHash and pass on to
 * encodeMessage. decodeText and decode are standalone static helpers.
 */
package com.dalleria.oms.auth.utility.crypto;

public class MessageEncoder {

    // 16바이트 키를 반복하여 XOR
    public byte[] xorBytes(byte[] data) {
        byte[] buf = {};
        byte[] res = new byte[data.length];
        // j wraps at 16, so data byte i is combined with key byte i mod 16; for example, i = 17
        // uses key byte 1.
        for (int i = 0, j = 0; i < data.length; i++, j++) {
            if (j >= 0x10) {
                j = 0x00;
            }
            res[i] = (byte) (data[i] ^ buf[j]);
        }
        return res;
    }

    public byte[] encodeWithKey(byte[] certificate, SignedMessage signature) throws CryptoException {
        return encodeWithKeyAndText(certificate, signature, null);
    }

    public byte[] encodeWithKeyAndText(byte[] certificate, SignedMessage signature, String text) throws CryptoException {
        CertificateInfo info = new CertificateInfo(certificate);
        return encodeMessage(info.getSignatureHash(), signature.getSignature(), text);
    }

    public byte[] encodeWrapped(CertificateInfo info, byte[] payload, String text) throws CryptoException {
        return encodeMessage(info.getSignatureHash(), payload, text);
    }

    /**
     * Each length prefix is a single byte, so a header, payload or text longer than 255 bytes has
     * only its low 8 bits recorded.
     */
    public byte[] encodeMessage(byte[] header, byte[] payload, String text) throws CryptoException {
        int headerLen = header.length + 3;

        // Example: a 32-byte header, a 64-byte payload and no text give 32 + 3 + 64 = 99 bytes.
        // The 3 counts the three length or terminator bytes.
        int len = (text == null) ? headerLen + payload.length : headerLen + payload.length + text.getBytes().length;

        int offset = 0;
        byte[] res = new byte[len];
        res[offset++] = (byte) (header.length & 0xff);
        System.arraycopy(header, 0, res, offset, header.length);
        offset += header.length;
        res[offset++] = (byte) payload.length;
        System.arraycopy(payload, 0, res, offset, payload.length);
        offset += payload.length;

        if (text != null) {
            byte[] textBuf = text.getBytes();
            // The masked text is as long as the encoded text, so it fills exactly the space
            // counted in len.
            byte[] xored = xorBytes(textBuf);
            res[offset++] = (byte) (xored.length & 0xff);
            System.arraycopy(xored, 0, res, offset, xored.length);
            offset += xored.length;
        } else {
            res[offset++] = (byte) 0;
        }
        return res;
    }

    // 뒤에서부터 두 문자씩 서로 다른 키로 XOR 하여 복원
    public static String decodeText(String input) {
        // The last character and every second one before it use 0x52, and their left neighbours
        // use 0x6e, working from the end toward the start.
        int size = input.length();
        char[] out = new char[size];

        for (int i = size - 1; i >= 0; i--) {
            out[i] = (char) (input.charAt(i) ^ 0x52);
            if (i - 1 < 0)
                break;
            out[i - 1] = (char) (input.charAt(i - 1) ^ 0x6e);
            i--;
        }

        return new String(out);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
