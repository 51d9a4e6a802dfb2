/*
 * Walks a DER SEQUENCE whose entries are each a SEQUENCE that opens with an identifier, and copies
 * the octet-string payload of each recognized identifier into a public byte array field. The
 * constructor calls parseSequence, which calls parseField repeatedly until the bytes consumed
 * cover the outer header plus content. Each parseField call returns how far it advanced, so
 * parseSequence can step to the next entry. One identifier instead passes its payload to a new
 * DerSequenceParser, and the static string helpers play no part in this parsing path.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.command.UserNameKeyHandle;

/**
 * DER 시퀀스에서 식별자별 필드 정보를 추출하는 클래스
 *
 */

public class CertificateFieldParser {
    /**
     * Shared reader used by every parse step; the byte arrays below stay null until an entry with
     * their identifier is parsed, and a repeated identifier overwrites the earlier copy.
     */
    public DerCodec reader = new DerCodec();
    /**
     * Built from the payload of the nestedOid entry, which DerSequenceParser parses starting at
     * index 0.
     */
    DerSequenceParser nested = null;
    public byte[] encCert = null;
    public byte[] secondValue = null;
    public byte[] subject = null;
    public byte[] pubkey = null;
    public byte[] signAlgor = null;
    public byte[] extend = null;
    public byte[] certSignature = null;

    // optional field
    boolean firstElement = false;
    /**
     * Holds the indefinite flag of the optional BOOLEAN read before the nested payload
     * (firstElement does the same for subject); both stay false when no 0x01 byte precedes the
     * payload.
     */
    boolean secondElement = false;

    /**
     * Bytes consumed from the constructor's offset, outer header included.
     */
    int totalLength;

    public CertificateFieldParser(byte[] buffer, int offset) throws CryptoException {
        totalLength = parseSequence(buffer, offset);
    }

    //sequence of 처리
    public int parseSequence(byte[] buffer, int offset) throws CryptoException {
        // The loop ends once scanPos - offset reaches headerLength + contentLength of this outer
        // SEQUENCE; for example, header 2 and content 40 stop at 42 or more consumed, and an entry
        // that overshoots still ends the loop because the test is >=.
        ParseResult derElem = reader.readSequence(buffer, offset);
        int expectedEnd = derElem.contentLength;
        int contentStart = offset + derElem.headerLength; // 해당 offset에 대한 실제 시작 시점
        int scanPos = contentStart;

        while (true) {
            int advance = parseField(buffer, scanPos);
            scanPos += advance;
            // A negative position throws before it can be used to index the buffer.
            if (scanPos < 0)
                throw new CryptoException(UserNameKeyHandle.unscramble(""));

            int consumed = scanPos - offset; // 현재까지 오프셋으로부터 소비한 길이

            if (consumed >= expectedEnd + derElem.headerLength)
                return consumed;
        }
    }

    /**
     * 각 필드 단위 처리
     */
    public int parseField(byte[] buffer, int offset) throws CryptoException {
        // Each entry is itself read as a SEQUENCE, and typeStart marks its first content byte.
        // That byte range is compared with each CipherTags array in turn, and the first match
        // wins.
        ParseResult derElem = reader.readSequence(buffer, offset);
        int typeStart = offset + derElem.headerLength; // field는 구분자 이후부터 시작함.
        int fieldOffset; // 각 필드 내용의 위치를 알려고 함.
        int fieldLength; // 해당 필드의 끝 위치

        if (reader.compareRange(CipherTags.encCertOid, 0, buffer, typeStart, CipherTags.encCertOid.length) == 0) {
            // field1
            fieldOffset = typeStart + CipherTags.encCertOid.length;
            // fieldLength is the octet string's start plus the headerLength the reader reports for
            // it, and the method returns fieldLength - offset as this entry's step. The content is
            // copied into a new array.
            derElem = reader.readOctetString(buffer, fieldOffset);
            fieldLength = fieldOffset + derElem.headerLength;
            encCert = new byte[derElem.content.length];
            System.arraycopy(derElem.content, 0, encCert, 0, derElem.content.length);

        } else if (reader.compareRange(CipherTags.secondValueOid, 0, buffer, typeStart, CipherTags.secondValueOid.length) == 0) {
            //field2
            fieldOffset = typeStart + CipherTags.secondValueOid.length;
            derElem = reader.readOctetString(buffer, fieldOffset);
            fieldLength = fieldOffset + derElem.headerLength;
            secondValue = new byte[derElem.content.length];
            System.arraycopy(derElem.content, 0, secondValue, 0, derElem.content.length);

        } else if (reader.compareRange(CipherTags.subjectOid, 0, buffer, typeStart, CipherTags.subjectOid.length) == 0) {
            //field3
            fieldOffset = typeStart + CipherTags.subjectOid.length;
            // 0x01 is the DER BOOLEAN tag; when it is present, the BOOLEAN is read and stepped
            // over before the octet string.
            if (buffer[fieldOffset] == 0x01) { // optional
                derElem = reader.readBoolean(buffer, fieldOffset);
                firstElement = derElem.indefinite;
                fieldOffset += derElem.headerLength;
            }
            derElem = reader.readOctetString(buffer, fieldOffset);
            fieldLength = fieldOffset + derElem.headerLength;
            subject = new byte[derElem.content.length];
            System.arraycopy(derElem.content, 0, subject, 0, derElem.content.length);

        } else if (reader.compareRange(CipherTags.nestedOid, 0, buffer, typeStart, CipherTags.nestedOid.length) == 0) {
            //field4
            fieldOffset = typeStart + CipherTags.nestedOid.length;
            if (buffer[fieldOffset] == 0x01) { // optional
                derElem = reader.readBoolean(buffer, fieldOffset);
                secondElement = derElem.indefinite;
                fieldOffset += derElem.headerLength;
            }
            derElem = reader.readOctetString(buffer, fieldOffset);
            fieldLength = fieldOffset + derElem.headerLength;
            // Parsing runs in the DerSequenceParser constructor, so a malformed payload throws
            // CryptoException out of this branch.
            nested = new DerSequenceParser(derElem.content);
        } else if (reader.compareRange(CipherTags.pubkeyOid, 0, buffer, typeStart, CipherTags.pubkeyOid.length) == 0) {
            //field5
            fieldOffset = buffer[typeStart] == 0x01 ? typeStart + reader.readBoolean(buffer, typeStart).headerLength : typeStart; // optional
            fieldOffset += CipherTags.pubkeyOid.length;
            derElem = reader.readOctetString(buffer, fieldOffset);
            fieldLength = fieldOffset + derElem.headerLength;
            pubkey = new byte[derElem.content.length];
            System.arraycopy(derElem.content, 0, pubkey, 0, derElem.content.length);

        } else if (reader.compareRange(CipherTags.signAlgorOid, 0, buffer, typeStart, CipherTags.signAlgorOid.length) == 0) {
            // field6
            fieldOffset = buffer[typeStart] == 0x01 ? typeStart + reader.readBoolean(buffer, typeStart).headerLength : typeStart; // optional
            fieldOffset += CipherTags.signAlgorOid.length;
            derElem = reader.readOctetString(buffer, fieldOffset);
            fieldLength = fieldOffset + derElem.headerLength;
            signAlgor = new byte[derElem.content.length];
            System.arraycopy(derElem.content, 0, signAlgor, 0, derElem.content.length);

        } else if (reader.compareRange(CipherTags.extendOid, 0, buffer, typeStart, CipherTags.extendOid.length) == 0) {
            // field7
            fieldOffset = buffer[typeStart] == 0x01 ? typeStart + reader.readBoolean(buffer, typeStart).headerLength : typeStart; // optional
            fieldOffset += CipherTags.extendOid.length;
            derElem = reader.readOctetString(buffer, fieldOffset);
            fieldLength = fieldOffset + derElem.headerLength;
            extend = new byte[derElem.content.length];
            System.arraycopy(derElem.content, 0, extend, 0, derElem.content.length);

        } else if (reader.compareRange(CipherTags.certSignatureOid, 0, buffer, typeStart, CipherTags.certSignatureOid.length) == 0) {
            // field8
            fieldOffset = buffer[typeStart] == 0x01 ? typeStart + reader.readBoolean(buffer, typeStart).headerLength : typeStart; // optional
            fieldOffset += CipherTags.certSignatureOid.length;
            derElem = reader.readOctetString(buffer, fieldOffset);
            fieldLength = fieldOffset + derElem.headerLength;
            certSignature = new byte[derElem.content.length];
            System.arraycopy(derElem.content, 0, certSignature, 0, derElem.content.length);

        } else {
            // 알 수 없는 식별자의 필드는 건너뜀
            fieldLength = typeStart + derElem.contentLength;
        }
        return fieldLength - offset;
    }

    //변형되어 들어온 데이터를 복원
    public static String xorDecodeTag(String input) {
        int inputLength = input.length();
        char[] buffer = new char[inputLength];
        // Walks from the end two characters per pass, so which key index 0 gets depends on the
        // length. For length 3, indices 2 and 0 use 0x60 and index 1 uses 0x7c, while for length 4
        // index 0 gets 0x7c. Running it twice on a string restores it, since XOR with the same key
        // cancels.
        int fieldPos = inputLength - 1; // 마지막 문자부터 역순으로

        // 뒤에서부터 홀수번째에 0x60;
        // 짝수번째에 0x7c 가 xor로 이루어짐.
        while (fieldPos >= 0) {
            char targetMark = input.charAt(fieldPos);
            buffer[fieldPos--] = (char) (targetMark ^ 0x60);
            if (fieldPos < 0)
                break;
            targetMark = input.charAt(fieldPos);
            buffer[fieldPos--] = (char) (targetMark ^ 0x7c);
        }
        return new String(buffer);
    }

    /** Hidden-string decoder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
