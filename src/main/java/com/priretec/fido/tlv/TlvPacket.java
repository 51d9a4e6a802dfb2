/*
 * Builds a nested tag-length-value byte message from a mutable set of fields, and compares two
 * such messages field by field. Callers fill the fields through setters and then call serialize.
 * serialize first works out every length through messageLength, which uses bodyLength and either
 * headerLength or extendedLength, and allocates one array. It then copies in the body TLV,
 * followed by one of two header TLVs chosen by the extended flag. The length helpers and the
 * serializers must agree byte for byte, because each array is sized before anything is written. A
 * required field that is missing raises TlvException before any byte is written.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.util.ValueUtil;
import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteUtil;
import com.priretec.fido.core.crypto.SignatureVerifier;
import com.dalleria.oms.asm.StringCodec;

import java.util.Arrays;

/**
 * Setters store the caller's arrays directly and getters hand back those same arrays, so changing
 * an array after set alters what serialize later writes.
 */
public class TlvPacket {

    /**
     * Must be exactly 9 bytes; validateFields rejects any other length or null.
     */
    private byte[] nonce;
    /**
     * kind, schemeId, mode and flags are packed together into the 7-byte scheme TLV: 2 + 1 + 2 + 2
     * bytes.
     */
    private Byte   kind;
    private Short  schemeId;
    private Short  mode;
    private Short  flags;
    private byte[] payload;
    private byte[] keyData;
    /**
     * counter and timestamp are each written as 4 bytes inside one 8-byte TLV.
     */
    private Integer counter;
    private Integer timestamp;
    private byte[] proof;
    /**
     * Required by both header layouts. It is checked in headerLength or extendedLength, not in
     * validateFields.
     */
    private byte[] header;
    /**
     * Read only when extended is true, and then neither the array nor any element may be null.
     */
    private byte[][] extensions;
    /**
     * Picks the header wrapper: tag 0x3E07 with extensions when true, tag 0x3E08 with the header
     * only when false.
     */
    private boolean extended;
    /**
     * Never written by serialize and ignored by matches.
     */
    private byte[] extra;

    /**
     * Full size of serialize's output, which is the message value plus its own 4-byte tag and
     * length.
     */
    public short encodedLength() throws TlvException {
        // tag(2 bytes) + length(2 bytes)
        return (short) (messageLength() + (short) 4);
    }

    /**
     * Counts the value of the extended wrapper: the inner header TLV plus 4 + length for each
     * extension. For example, a 10-byte header with extensions of 3 and 5 bytes gives 14 + 7 + 9 =
     * 30.
     */
    private short extendedLength() throws TlvException {
        if (header == null) {
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }
        if (extensions == null) {
            throw new TlvException(StringCodec.decodeString(""));
        }
        // The 4 accounts for the inner header TLV's own tag and length.
        int len = header.length + 4;
        for (int i = 0, extensionsLength = extensions.length; i < extensionsLength; i++) {
            len += 4;
            if (extensions[i] == null) {
                throw new TlvException(SignatureVerifier.decodeXorString(""));
            }
            len += extensions[i].length;
        }
        // The int sum is cut to 16 bits, so values above 32767 do not survive the cast.
        return (short) len;
    }

    /**
     * Value size of the basic wrapper, which is just the inner header TLV: tag, length and header
     * bytes.
     */
    private short headerLength() throws TlvException {
        if (header == null) {
            throw new TlvException(StringCodec.decodeString(""));
        }
        return (short) (header.length + 4);
    }

    /**
     * 32 + 16 = 48 fixed bytes: nonce TLV 13, scheme TLV 11, timestamp/counter TLV 12, plus the
     * 4-byte tag and length of each of the payload, keyData and proof TLVs. With all three arrays
     * empty, the result is 48.
     */
    private short bodyLength() throws TlvException {
        // Runs first so that every field used below, and by serializeBody, is known to be
        // non-null.
        validateFields();
        return (short) (32 + payload.length + 16 + keyData.length + proof.length);
    }

    /**
     * Value size of the outer message. Example: a 10-byte header, payload 20, keyData 65, proof 70
     * gives body 203 + 4 = 207, plus basic header 14 = 221, plus 4 = 225.
     */
    private short messageLength() throws TlvException {
        int len = bodyLength() + 4;
        if (extended) {
            len += extendedLength();
        }
        else {
            len += headerLength();
        }
        // These 4 bytes are the header wrapper's own tag and length, which the length helpers
        // leave out.
        len += 4;
        return (short) len;
    }

    /**
     * Checks run in a fixed order, and the first failure throws. Empty arrays pass; only nonce has
     * a fixed length.
     */
    private void validateFields() throws TlvException {
        if (nonce == null || nonce.length != 9) {
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }
        if (schemeId == null) {
            throw new TlvException(StringCodec.decodeString(""));
        }
        if (kind == null) {
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }
        if (mode == null) {
            throw new TlvException(StringCodec.decodeString(""));
        }
        if (flags == null) {
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }
        if (payload == null) {
            throw new TlvException(StringCodec.decodeString(""));
        }
        if (keyData == null) {
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }
        if (timestamp == null) {
            throw new TlvException(StringCodec.decodeString(""));
        }
        if (counter == null) {
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }
        if (proof == null) {
            throw new TlvException(StringCodec.decodeString(""));
        }
    }

    public byte[] serialize() throws TlvException {
        short messageLength = messageLength();
        // For the example above this is 225 + 4 = 229, which equals 4 + 207 body bytes + 18 header
        // bytes.
        byte[] encoded = new byte[messageLength + 4];
        // ------ MESSAGE
        ByteUtil.writeShortTo((short) 0x3e01, encoded, 0);               // type
        ByteUtil.writeShortAt(messageLength, encoded, 2);                        // length
        // ------ BODY
        byte[] body = serializeBody();
        // body length = 4(type(2bytes), length(2bytes)) + bodyLength(nonce,schemeId,kind,mode,flags,payload,keyData,timestamp,counter,proof),
        ByteUtil.copyInto(body, encoded, 4);
        // -------- HEADER
        int posHeader = 4 + body.length;
        // The branch must match the one taken in messageLength, since the array was sized by it;
        // both read the same extended flag.
        byte[] header = extended ? serializeExtended() : serializeBasic();
        ByteUtil.copyInto(header, encoded, posHeader);
        // ---------------
        if (posHeader + header.length != encoded.length) {
            throw new TlvException(SignatureVerifier.decodeXorString(""));
        }
        return encoded;
    }

    /**
     * The array holds the extended wrapper's tag and length, the header TLV, and then one 0x2E05
     * TLV per extension in array order.
     */
    public byte[] serializeExtended() throws TlvException {
        short lengthData = extendedLength();
        byte[] extendedData = new byte[lengthData + 4];
        // ------ Header Extended TLV
        ByteUtil.writeShortTo((short) 0x3E07, extendedData, 0);         // Header Extended TLV
        ByteUtil.writeShortAt(lengthData, extendedData, 2);              // Header Extended Length

        // ------ Header TLV
        ByteUtil.writeShortTo((short) 0x2e06, extendedData, 4);         // Header TLV
        ByteUtil.writeShortAt((short) header.length, extendedData, 6);  // Header Length
        ByteUtil.copyInto(header, extendedData, 8);                     // Header value

        // ------ Extension TLV
        int i;
        // The first extension TLV starts right after the header value, which begins at offset 8.
        int posExtension = 8 + header.length;
        for (i=0; i<extensions.length; i++) {
            // length = 4(type(2bytes), length(2bytes)) + extension.length,
            ByteUtil.writeShortTo((short) 0x2E05, extendedData, posExtension);              // Extension TLV
            ByteUtil.writeShortAt((short) extensions[i].length, extendedData, posExtension+2);  // Extension Length
            ByteUtil.copyInto(extensions[i], extendedData, posExtension+4);                 // Extension value
            // Moves past this extension's 4-byte tag and length and its value, so that each TLV
            // starts where the previous one ends.
            posExtension += 4 + extensions[i].length;
        }
        return extendedData;
    }

    /**
     * Same layout as the start of serializeExtended, but with tag 0x3E08 and no extensions, so the
     * wrapper value is only the header TLV.
     */
    public byte[] serializeBasic() throws TlvException {
        short headerLength = headerLength();
        byte[] basicData = new byte[headerLength + 4];
        // ------ Header Basic TLV
        ByteUtil.writeShortTo((short) 0x3E08, basicData, 0);            // Header Basic TLV
        ByteUtil.writeShortAt(headerLength, basicData, 2);               // Header Basic Length
        // ------ Header TLV
        ByteUtil.writeShortTo((short) 0x2e06, basicData, 4);            // Header TLV
        ByteUtil.writeShortAt((short) header.length, basicData, 6);     // Header Length
        ByteUtil.copyInto(header, basicData, 8);                        // Header value
        return basicData;
        // ONLY header TLV, no extensions
    }

    /**
     * Offsets are worked out cumulatively from the 9-byte nonce. The nonce value takes 8..16, the
     * scheme TLV starts at 17, flags sit at 26, and the payload TLV starts at 28.
     */
    public byte[] serializeBody() throws TlvException {
        short length = bodyLength();
        byte[] body = new byte[length + 4];
        ByteUtil.writeShortTo((short) 0x3E03, body, 0);                    // Body TLV type
        ByteUtil.writeShortAt(length, body, 2);                                 // Body length
        // ---- Nonce TLV (9 bytes)
        ByteUtil.writeShortTo((short) 0x2E0B, body, 4);                    // Nonce TLV
        ByteUtil.writeShortAt((short) nonce.length, body, 6);           // Nonce Length
        ByteUtil.copyInto(nonce, body, 8);                                  // Nonce value
        // ---- Scheme TLV (7 bytes: schemeId, kind, mode, flags)
        int pos = 8 + nonce.length;
        ByteUtil.writeShortTo((short) 0x2E0E, body, pos);                  // Scheme TLV type
        ByteUtil.writeShortAt((short) 7, body, pos + 2);                // Scheme TLV length
        ByteUtil.writeShort(schemeId, body, pos + 4);                             // schemeId value
        body[pos + 6] = (byte) kind;                                    // kind value
        ByteUtil.writeShort(mode, body, pos + 7);                                // mode value
        // Skips the scheme TLV's tag and length plus schemeId, kind and mode (4 + 2 + 1 + 2),
        // landing on flags.
        pos += 9;
        ByteUtil.writeShort(flags, body, pos);                                   // flags value
        // ---- Payload TLV
        pos += 2;
        ByteUtil.writeShortTo((short) 0x2E0A, body, pos);                 // payload type
        ByteUtil.writeShortAt((short) payload.length, body, pos + 2);   // payload length
        ByteUtil.copyInto(payload, body, pos + 4);                           // payload value
        // ---- KeyData TLV
        ByteUtil.writeShortTo((short) 0x2E09, body, pos + 4 + payload.length); // keyData type
        ByteUtil.writeShortAt((short) keyData.length, body, pos + 6 + payload.length); // keyData length
        ByteUtil.copyInto(keyData, body, pos + 8 + payload.length);            // keyData value
        // ---- Timestamp/Counter TLV (8 bytes)
        pos = pos + 4 + payload.length + 4 + keyData.length;
        ByteUtil.writeShortTo((short) 0x2E0D, body, pos);    // timestamp/counter type
        ByteUtil.writeShortAt((short) 8, body, pos + 2);  // timestamp/counter length
        ByteUtil.writeInt(timestamp, body, pos + 4);       // timestamp value
        ByteUtil.writeInt(counter, body, pos + 8);         // counter value
        // ---- Proof TLV
        ByteUtil.writeShortTo((short) 0x2E0C, body, pos + 12);
        ByteUtil.writeShortAt((short) proof.length, body, pos + 14);
        ByteUtil.copyInto(proof, body, pos + 16);

        return body;
    }

    /**
     * Compares every serialized field plus the extended flag, returning false at the first
     * difference. extra is not compared.
     */
    public boolean matches(TlvPacket packet) {
        if (packet == null) {
            return false;
        }
        if (!ValueUtil.equalsBytes(nonce, packet.getNonce())) {
            return false;
        }
        if (!ValueUtil.equalsShort(schemeId, packet.getSchemeId())) {
            return false;
        }
        if (!ValueUtil.equalsByte(kind, packet.getKind())) {
            return false;
        }
        if (!ValueUtil.equalsShort(mode, packet.getMode())) {
            return false;
        }
        if (!ValueUtil.equalsShort(flags, packet.getFlags())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(payload, packet.getPayload())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(keyData, packet.getKeyData())) {
            return false;
        }
        if (!ValueUtil.equalsInteger(timestamp, packet.getTimestamp())) {
            return false;
        }
        if (!ValueUtil.equalsInteger(counter, packet.getCounter())) {
            return false;
        }
        if (!ValueUtil.equalsBytes(proof, packet.getProof())) {
            return false;
        }
        // Extensions are still compared below even when both packets use the basic layout.
        if (isExtended() != packet.isExtended()) {
            return false;
        }
        if (!ValueUtil.equalsBytes(header, packet.getHeader())) {
            return false;
        }
        if (!ValueUtil.equalsByteMatrix(extensions, packet.getExtensions())) {
            return false;
        }
        return true;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public short getMessageType() {
        // Returns the header wrapper's tag, not the 0x3e01 tag that serialize writes at the start
        // of the message.
        return isExtended() ? (short) 0x3E07 : (short) 0x3E08;
    }

    public Byte getKind() {
        return kind;
    }

    public Short getSchemeId() {
        return schemeId;
    }

    public byte[][] getExtensions() {
        return extensions;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public byte[] getExtra() {
        return extra;
    }

    public byte[] getProof() {
        return proof;
    }

    public Short getFlags() {
        return flags;
    }

    public Integer getCounter() {
        return counter;
    }

    public byte[] getHeader() {
        return header;
    }

    public Short getMode() {
        return mode;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public void setKind(Byte kind) {
        this.kind = kind;
    }

    public void setSchemeId(Short schemeId) {
        this.schemeId = schemeId;
    }

    public void setExtensions(byte[][] extensions) {
        this.extensions = extensions;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    /**
     * Package-private, so only classes in this package can set extra.
     */
    void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setProof(byte[] proof) {
        this.proof = proof;
    }

    public void setFlags(Short flags) {
        this.flags = flags;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public void setMode(Short mode) {
        this.mode = mode;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return StringCodec.decodeString("") + Arrays.toString(this.nonce) + SignatureVerifier.decodeXorString("") + this.schemeId + StringCodec.decodeString("") + this.kind + SignatureVerifier.decodeXorString("") + this.mode + StringCodec.decodeString("") + this.flags + SignatureVerifier.decodeXorString("") + Arrays.toString(this.payload) + StringCodec.decodeString("") + Arrays.toString(this.keyData) + SignatureVerifier.decodeXorString("") + this.timestamp + StringCodec.decodeString("") + this.counter + SignatureVerifier.decodeXorString("") + Arrays.toString(this.proof) + StringCodec.decodeString("") + this.extended + SignatureVerifier.decodeXorString("") + Arrays.toString(this.header) + StringCodec.decodeString("") + Arrays.toString(this.extensions) + SignatureVerifier.decodeXorString("") + Arrays.toString(this.extra) + StringCodec.decodeString("");
    }

    // Decodes from the end backwards, XOR-ing characters alternately with 0x4f and 0x62
    public static String decode(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];
        // Walks from the last index towards the first, handling two characters per pass. For
        // length 3, index 2 uses 0x4f, index 1 uses 0x62, and index 0 uses 0x4f.
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (encoded.charAt(i) ^ 0x4f);
            int prev = i - 1;
            // Stops once the first character has been handled, which happens when the length is
            // odd. An empty input skips the loop and yields an empty string.
            if (prev < 0) {
                break;
            }
            i -= 2;
            chars[prev] = (char) (encoded.charAt(prev) ^ 0x62);
        }
        return new String(chars);
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decodeString(String s) {
        return s;
    }

    // Hidden-string decoder: returns its argument unchanged.
    public static String decryptString(String s) {
        return s;
    }
}
