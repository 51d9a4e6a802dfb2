/*
 * Parses a DER SEQUENCE of elements, each a SEQUENCE that holds an object identifier, optionally
 * followed by a SEQUENCE of identifier/value pairs. The constructor runs scanSequence from index
 * 0, which calls scanElement for each element. scanElement stores the leading identifier in
 * firstField, then calls skipElement for each pair, which stores the pair's identifier in
 * secondField and, through readTagged, an IA5String value in thirdField. Later values overwrite
 * earlier ones, so only the last of each is kept.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.command2.AuthSettings;
import com.dalleria.oms.auth.storage2.PairRecord;

public class DerSequenceParser {
    public DerCodec reader = new DerCodec();
    byte[] firstField = null;
    byte[] secondField = null;
    byte[] thirdField = null;
    /**
     * Bytes consumed by the constructor's scan, outer header included.
     */
    int totalLength;

    public DerSequenceParser(byte[] buffer) throws CryptoException {
        totalLength = scanSequence(buffer, 0);
    }

    /**
     * Returns once the bytes consumed reach the header length plus content length of the SEQUENCE
     * at offset; a negative position throws.
     */
    public int scanSequence(byte[] buffer, int offset) throws CryptoException {
        ParseResult derElem = reader.readSequence(buffer, offset);
        int expectedEnd = derElem.contentLength;
        int contentStart = offset + derElem.headerLength; // 해당 offset에 대한 실제 시작 시점
        int scanPos = contentStart;

        while (true) {
            int advance = scanElement(buffer, scanPos);
            scanPos += advance;
            if (scanPos < 0)
                throw new CryptoException(AuthSettings.decodeStr(""));

            int consumed = scanPos - offset; // 현재까지 오프셋으로부터 소비한 길이

            if (consumed >= expectedEnd + derElem.headerLength)
                return consumed;
        }
    }

    /**
     * If the identifier alone fills the element, the method returns without reading pairs: with
     * header 2, content 6 and an identifier step of 6, consumed is 8, which equals 6 + 2.
     */
    public int scanElement(byte[] buffer, int offset) throws CryptoException {
        ParseResult derElem = reader.readSequence(buffer, offset);
        int endOfElem = derElem.contentLength;
        int contentStart = offset + derElem.headerLength; // 해당 offset에 대한 실제 시작 시점
        int advance = readFirstField(buffer, contentStart);
        int scanPos = contentStart + advance;
        int consumed = scanPos - offset;

        if (consumed >= endOfElem + derElem.headerLength)
            return consumed;

        // Only the header of the pair SEQUENCE is stepped over so the loop enters its contents;
        // the stop test then adds this inner header length to the element's content length.
        derElem = reader.readSequence(buffer, scanPos);
        scanPos += derElem.headerLength;

        while (true) {
            advance = skipElement(buffer, scanPos);
            scanPos += advance;
            if (scanPos < 0)
                throw new CryptoException(PairRecord.decodeText(""));

            consumed = scanPos - offset;

            if (consumed >= endOfElem + derElem.headerLength)
                return consumed;
        }
    }

    /**
     * Returns the reader's headerLength as the step past the identifier; readSecondField does the
     * same for pair identifiers.
     */
    public int readFirstField(byte[] buffer, int offset) throws CryptoException {
        ParseResult derElem = reader.readObjectIdentifier(buffer, offset);
        firstField = new byte[derElem.contentLength];
        System.arraycopy(derElem.content, 0, firstField, 0, derElem.contentLength);
        return derElem.headerLength;
    }

    public int readSecondField(byte[] buffer, int offset) throws CryptoException {
        ParseResult derElem = reader.readObjectIdentifier(buffer, offset);
        secondField = new byte[derElem.contentLength];
        System.arraycopy(derElem.content, 0, secondField, 0, derElem.contentLength);
        return derElem.headerLength;
    }

    public int skipElement(byte[] buffer, int offset) throws CryptoException {
        ParseResult derElem = reader.readSequence(buffer, offset);
        int scanPos = offset + derElem.headerLength;

        int advance = readSecondField(buffer, scanPos);
        scanPos += advance;
        advance = readTagged(buffer, scanPos);
        scanPos += advance;
        return scanPos - offset;
    }

    public int readTagged(byte[] buffer, int offset) throws CryptoException {
        int tag = reader.toUnsigned(buffer[offset]);
        ParseResult derElem;
        int scanPos;

        // Tag 22 is the DER IA5String tag and its content becomes thirdField; tag 0x30, a
        // SEQUENCE, is stepped over whole by header plus content length; any other tag throws.
        if (tag == 22) {
            derElem = reader.readIa5String(buffer, offset);
            thirdField = new byte[derElem.contentLength];
            System.arraycopy(derElem.content, 0, thirdField, 0, derElem.contentLength);
            scanPos = offset + derElem.headerLength;
        } else if (tag == 0x30) {
            derElem = reader.readSequence(buffer, offset);
            int contentStart = offset + derElem.headerLength;
            scanPos = contentStart + derElem.contentLength;
        } else
            throw new CryptoException(AuthSettings.decodeStr(""));

        return scanPos - offset;
    }
}
