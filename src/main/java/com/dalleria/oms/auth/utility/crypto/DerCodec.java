/*
 * Encodes and decodes DER tag-length-value items for a small set of ASN.1 types, with a definite
 * length of at most two length bytes. Encoders build the length octets inline or through
 * encodeLength and wrap content with wrapTlv. Readers check the tag byte, take the length through
 * readCheckedLength and readLength, and return a ParseResult. For primitive types the returned
 * headerLength is the size of the whole item, so the caller can advance past it. readSequence,
 * readSet and readContextTag stop after the header so the caller can step into the body, and a
 * failed bounds check or a wrong tag throws CryptoException.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.api.dialog.ui.pin.PinUtil;
import com.dalleria.oms.auth.command2.AuthSettings;

public class DerCodec {
    /**
     * SEQUENCE and SET carry the constructed bit 0x20 on tags 0x10 and 0x11; TAG_CONTEXT_0 is
     * class context-specific, constructed, number 0.
     */
    public static final byte TAG_BOOLEAN            = 0x01;
    public static final byte TAG_INTEGER            = 0x02;
    public static final byte TAG_BIT_STRING         = 0x03;
    public static final byte TAG_OCTET_STRING       = 0x04;
    public static final byte TAG_NULL               = 0x05;
    public static final byte TAG_OBJECT_IDENTIFIER  = 0x06;
    public static final byte TAG_PRINTABLE_STRING   = 0x13;
    public static final byte TAG_IA5_STRING         = 0x16;
    public static final byte TAG_UTC_TIME           = 0x17;
    public static final byte TAG_GENERALIZED_TIME   = 0x18;
    public static final byte TAG_UTF8_STRING        = 0x0c;
    public static final byte TAG_SEQUENCE           = 0x30;
    public static final byte TAG_SET                = 0x31;
    public static final byte TAG_CONTEXT_0          = (byte) 0xa0;

    /**
     * Widens without sign extension, so 0x82 gives 130, not -126.
     */
    public int toUnsigned(byte b) {
        return 0xff & (b);
    }

    /**
     * Returns 0 when all len bytes match, otherwise the 1-based position of the first difference,
     * so a mismatch at the third byte gives 3.
     */
    public int compareRange(byte[] a, int as, byte[] b, int bs, int len) {
        for (int l = 0 ; l < len ; l++) {
            if (a[as+l] != b[bs+l]) {
                return l + 1;
            }
        }
        return 0;
    }

    /**
     * Arrays of different length return the length difference, which may be negative; otherwise
     * the result is 0 or the 1-based index of the first differing byte, so any non-zero result
     * means unequal.
     */
    public int compareBytes(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return a.length - b.length;
        }

        for (int i = 0 ; i < a.length ; i++) {
            if (a[i] != b[i])
                return i + 1;
        }
        return 0;
    }

    /**
     * Returns only the length octets, with their count in contentLength: below 0x80 one byte, up
     * to 0xFF the prefix 0x81 plus one byte, and from 0x100 the prefix 0x82 plus two big-endian
     * bytes, so 200 gives 81 C8 and 300 gives 82 01 2C.
     */
    public ParseResult encodeLength(int len) {
        ParseResult r = new ParseResult();

        if (len >= 0x80 && len < 0x100) {
            r.contentLength = 2;
            r.content = new byte[2];
            r.content[0] = (byte) 0x81;
            r.content[1] = (byte) (len % 0x100);
        } else if (len >= 0x100) {
            r.contentLength = 3;
            r.content = new byte[3];
            r.content[0] = (byte) 0x82;
            r.content[1] = (byte) (len / 0x100);
            r.content[2] = (byte) (len % 0x100);
        } else {
            r.contentLength = 1;
            r.content = new byte[1];
            r.content[0] = (byte) (len % 0x100);
        }

        return r;
    }

    /**
     * Comparing len with buf.length - offset avoids the int overflow that offset + len could
     * reach.
     */
    private void checkRange(byte[] buf, int offset, int len) throws CryptoException {
        if (offset < 0 || len < 0 || offset > buf.length || len > buf.length - offset) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }
    }

    /**
     * Confirms that the first length byte exists and then that every length byte it implies
     * exists, because readLength indexes them without checks; any long form other than 0x81 counts
     * as three bytes, matching readLength's two-byte path.
     */
    private ParseResult readCheckedLength(byte[] buf, int p) throws CryptoException {
        checkRange(buf, p, 1);
        int first = toUnsigned(buf[p]);
        checkRange(buf, p, first < 0x80 ? 1 : (first == 0x81 ? 2 : 3));
        return readLength(buf, p);
    }

    /**
     * headerLength counts only the length bytes, not the tag, so 82 01 2C gives contentLength 300
     * and headerLength 3.
     */
    public ParseResult readLength(byte[] buf, int bs) {
        int p = bs;
        ParseResult r = new ParseResult();

        if (toUnsigned(buf[p]) < 0x80) {
            r.contentLength = toUnsigned(buf[p++]);
        } else if (toUnsigned(buf[p++])  == 0x81) {
            r.contentLength = toUnsigned(buf[p++]);
        } else {
            r.contentLength = toUnsigned(buf[p++]) * 256;
            r.contentLength += toUnsigned(buf[p++]);
        }

        r.headerLength = p - bs;
        return r;
    }

    public byte[] wrapTlv(byte tag, byte[] content) {
        return wrapTlvWithLength(tag, content, content.length);
    }


    /**
     * Writes the tag, the length octets encodeLength would give, then the first len bytes of
     * content; len may be below content.length to wrap a prefix, and a 200-byte body becomes 203
     * bytes: tag, 81, C8, body.
     */
    public byte[] wrapTlvWithLength(byte tag, byte[] content, int len) {
        int p = 0;
        byte[] r;

        if ( len >= 0x80 && len < 0x100) {
            r = new byte[len + 3];
            r[p++] = tag;
            r[p++] = (byte) 0x81;
            r[p++] = (byte) (len % 0x100);
        }
        else if (len >= 0x100) {
            r = new byte[len + 4];
            r[p++] = tag;
            r[p++] = (byte) 0x82;
            r[p++] = (byte) (len / 0x100);
            r[p++] = (byte) (len % 0x100);
        } else {
            r = new byte[len + 2];
            r[p++] = tag;
            r[p++] = (byte) (len % 0x100);
        }

        System.arraycopy(content, 0, r, p, len);
        return r;
    }


    public byte[] encodeOctetString(byte[] s) {
        return wrapTlv(TAG_OCTET_STRING, s);
    }

    /**
     * Skips leading zero bytes among the four in buf, so if newBytes yields 00 00 01 2C the result
     * is 02 02 01 2C.
     */
    public byte[] encodeInteger(int i) {
        byte[] buf = CryptoByteUtils.newBytes(i);
        // Without this case every byte would be skipped and the content would be empty.
        if (i == 0x00)
            return new byte[] {TAG_INTEGER, 1, 0};

        int j;
        for (j = 0 ; j < 4 ; j++) {
            if (buf[j] != 0)
                break;
        }

        byte[] r;
        r = new byte[6 - j];
        r[0] = TAG_INTEGER;
        r[1] = (byte) (4 - j);
        System.arraycopy(buf, j, r, 2, 4 - j);
        return r;
    }

    public byte[] encodeSequence(byte[] s) {
        return wrapTlv(TAG_SEQUENCE, s);
    }

    public byte[] encodeSet(byte[] s) {
        return wrapTlv(TAG_SET, s);
    }

    /**
     * The tag is tagNumber minus 0x60 truncated to a byte, so 0 gives 0xA0, equal to
     * TAG_CONTEXT_0; encodeContextTag adds 0x80 instead, giving 0x80 for 0 with no constructed
     * bit.
     */
    public byte[] encodeTagged(byte[] s, byte tagNumber) {
        return wrapTlv((byte) (tagNumber - 0x60), s);
    }


    public byte[] encodeContextTag(byte[] s, byte tagNumber) {
        return wrapTlv((byte) (tagNumber + 0x80), s);
    }

    /**
     * tagValue is the content read big-endian into an int, so content 01 2C gives 256 + 44 = 300;
     * headerLength ends as the size of the whole item, counting tag, length bytes and content.
     */
    public ParseResult readInteger(byte[] buf, int baseOffset) throws CryptoException {
        int p = baseOffset;
        ParseResult r;

        checkRange(buf, p, 1);
        if (buf[p++] != TAG_INTEGER) {
            throw new CryptoException(PinUtil.decode(""));
        }

        r = readCheckedLength(buf,p);
        p += r.headerLength;
        checkRange(buf, p, r.contentLength);
        r.content = new byte[r.contentLength];
        System.arraycopy(buf, p, r.content, 0, r.contentLength);

        for (int i = 1 ; i <= r.contentLength ; i++) {
            r.tagValue += buf[p++] << ((r.contentLength - i) * 8);
        }
        r.headerLength = p - baseOffset;
        return r;
    }

    /**
     * The leading unused-bits byte goes to zeroCount and is left out of content, so 03 03 00 AB CD
     * gives zeroCount 0 and content AB CD; empty content is rejected because that byte is
     * required.
     */
    public ParseResult readBitString(byte[] buf, int baseOffset) throws CryptoException {
        int p = baseOffset;
        ParseResult r;

        checkRange(buf, p, 1);
        if (buf[p++] != TAG_BIT_STRING) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }
        r = readCheckedLength(buf,p);

        p += r.headerLength;
        if (r.contentLength < 1) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }
        checkRange(buf, p, r.contentLength);
        r.zeroCount = buf[p++];
        r.contentLength--;

        r.content = new byte[r.contentLength];
        System.arraycopy(buf, p, r.content, 0, r.contentLength);
        p += r.contentLength;

        r.headerLength = p - baseOffset;
        return r;
    }

    /**
     * Copies the content and sets headerLength to the item's full size; readObjectIdentifier and
     * readIa5String follow the same steps for their own tags.
     */
    public ParseResult readOctetString(byte[] buf, int baseOffset) throws CryptoException {
        int p = baseOffset;
        ParseResult r;

        checkRange(buf, p, 1);
        if (buf[p++] != TAG_OCTET_STRING) {
            throw new CryptoException(PinUtil.decode(""));
        }
        r = readCheckedLength(buf, p);
        p += r.headerLength;
        checkRange(buf, p, r.contentLength);
        r.content = new byte[r.contentLength];
        System.arraycopy(buf, p, r.content, 0, r.contentLength);
        p += r.contentLength;
        r.headerLength = p - baseOffset;
        return r;
    }

    public ParseResult readObjectIdentifier(byte[] buf, int baseOffset) throws CryptoException {
        int p = baseOffset;
        ParseResult r;

        checkRange(buf, p, 1);
        if ((buf[p++]) != TAG_OBJECT_IDENTIFIER) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }

        r = readCheckedLength(buf, p);
        p += r.headerLength;
        checkRange(buf, p, r.contentLength);
        r.content = new byte[r.contentLength];
        System.arraycopy(buf, p, r.content, 0, r.contentLength);
        p += r.contentLength;
        r.headerLength = p - baseOffset;
        return r;
    }


    public ParseResult readIa5String(byte[] buf, int baseOffset) throws CryptoException {
        int p = baseOffset;
        ParseResult r;

        checkRange(buf, p, 1);
        if (buf[p++] != TAG_IA5_STRING) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }
        r = readCheckedLength(buf, p);
        p += r.headerLength;
        checkRange(buf, p, r.contentLength);
        r.content = new byte[r.contentLength];
        System.arraycopy(buf, p, r.content, 0, r.contentLength);
        p += r.contentLength;
        r.headerLength = p - baseOffset;
        return r;
    }

    /**
     * Stops after the tag and length: contentLength is the body size, and headerLength, after
     * adding the tag byte, is the offset of the first child from baseOffset.
     */
    public ParseResult readSequence(byte[] buf, int baseOffset) throws CryptoException {
        int p = baseOffset;
        ParseResult r;

        checkRange(buf, p, 1);
        if (buf[p++] != TAG_SEQUENCE) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }

        r = readCheckedLength(buf,p);

        r.headerLength += 1;
        return r;
    }


    public ParseResult readSet(byte[] buf, int baseOffset) throws CryptoException {
        int p = baseOffset;
        ParseResult r;

        checkRange(buf, p, 1);
        if (buf[p++] != TAG_SET) {
            throw new CryptoException(PinUtil.decode(""));
        }

        r = readCheckedLength(buf, p);

        r.headerLength += 1;
        return r;
    }

    /**
     * Accepts any tag byte whose top two bits are 10, the context-specific class, and puts an
     * adjusted number in sizeValue; for 0xA1 the else branch subtracts 0xA0, giving 1. Like
     * readSequence, it stops after the header.
     */
    public ParseResult readContextTag(byte[] buf, int baseOffset) throws CryptoException {
        int tag;
        int p = baseOffset;
        ParseResult r;
        checkRange(buf, p, 1);
        tag = 0xff & buf[p++];

        if (tag >>> 6 != 0x2) {
            throw new CryptoException(PinUtil.decode(""));
        }

        if (tag >>> 5 == 0x8) {
            tag -= 0x80;
        } else {
            tag -= 0xa0;
        }

        r = readCheckedLength(buf, p);
        r.headerLength += 1;
        r.sizeValue = tag;
        return r;
    }

    /**
     * Checks up front that all three bytes are present and returns the value in indefinite, false
     * for 0x00 and true for any other byte, with headerLength 3.
     */
    public ParseResult readBoolean(byte[] buf, int baseOffset) throws CryptoException {
        int p = baseOffset;
        ParseResult r = new ParseResult();

        checkRange(buf, p, 3);
        if (buf[p++] != TAG_BOOLEAN) {
            throw new CryptoException(PinUtil.decode(""));
        }

// Length is stored as one byte.
        if (buf[p++] != 1) {
            throw new CryptoException(AuthSettings.decodeStr(""));
        }

        if (buf[p++] == 0x00) {
            r.indefinite = false;
        } else {
            r.indefinite = true;
        }
        r.headerLength = p - baseOffset;
        return r;
    }
}
