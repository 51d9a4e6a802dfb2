/*
 * Adapts DerCodec parse results to DerElement objects for callers in this package. Each read
 * method asks the codec for one element type at the given offset. It then copies the header
 * length, content length and content bytes across. Any CryptoException or runtime failure from the
 * codec is rethrown as a DerParseException with the same message, so callers handle only one
 * exception type.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.DerCodec;
import com.dalleria.oms.auth.utility.crypto.ParseResult;

/** DER reader for TlvParser, joined to the oms crypto DerCodec; decode() is a hidden-string decoder (returns its argument). */
public class DerDecoder {
    /**
     * One codec per decoder instance, shared by every read call.
     */
    private final DerCodec codec = new DerCodec();

    public static String decode(String s) {
        return s;
    }

    /**
     * Masking gives a value in 0..255, so byte 0x82 (-126) yields tag 130 rather than a negative
     * int.
     */
    public int tagOf(byte b) {
        return b & 0xff;
    }

    /** SEQUENCE header: headerLength = header size, length = content size. */
    public DerElement readHeader(byte[] buf, int offset) throws DerParseException {
        try {
            return toElement(codec.readSequence(buf, offset));
        } catch (CryptoException | RuntimeException e) {
            throw new DerParseException(e.getMessage());
        }
    }

    /** OCTET STRING: headerLength = whole element size. */
    public DerElement readValue(byte[] buf, int offset) throws DerParseException {
        try {
            return toElement(codec.readOctetString(buf, offset));
        } catch (CryptoException | RuntimeException e) {
            throw new DerParseException(e.getMessage());
        }
    }

    /** IA5String: headerLength = whole element size. */
    public DerElement readText(byte[] buf, int offset) throws DerParseException {
        try {
            return toElement(codec.readIa5String(buf, offset));
        } catch (CryptoException | RuntimeException e) {
            throw new DerParseException(e.getMessage());
        }
    }

    /**
     * Copies fields only; the content array is passed on as the same reference the codec returned.
     */
    private static DerElement toElement(ParseResult r) {
        DerElement e = new DerElement();
        e.headerLength = r.headerLength;
        e.length = r.contentLength;
        e.value = r.content;
        return e;
    }
}
