/*
 * Walks a nested tag-length-value structure with DerDecoder, and each method returns how many
 * bytes it consumed so its caller can advance. The constructor runs parseAll from offset 0, which
 * calls readEntry for each entry. readEntry reads a key, then calls skipEntry for each nested
 * item, which reads a data value and an extra field. keyBytes, dataBytes and extraField are
 * replaced on every read, so after construction they hold the last entry's values. extraField
 * stays null unless a tag-22 field was read.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.oms.auth.utility.crypto.DerCodec;

public final class TlvParser {
    public DerDecoder decoder = new DerDecoder();
    /**
     * Holds the bytes consumed from offset 0, which is at least the outer element's header plus
     * content length.
     */
    public int totalLength;
    public byte[] keyBytes = null; /* tlv의 key가 담겨 있는 field */
    public byte[] dataBytes = null; /* tlv의 가변길이 data가 담겨 있는 field */
    public byte[] extraField = null; /* tlv의 optional field */

    public TlvParser(byte[] tlvBytes) throws DerParseException {
        this.totalLength = parseAll(tlvBytes, 0);
    }

    /**
     * Copies the decoded value into a new array and returns the decoder's headerLength, which
     * skipEntry adds to its position as this field's size.
     */
    public int readDataBytes(byte[] message, int position) throws DerParseException {
        DerElement tlv_length = decoder.readValue(message, position);
        this.dataBytes = new byte[tlv_length.length];
        System.arraycopy(tlv_length.value, 0, this.dataBytes, 0, tlv_length.length);
        return tlv_length.headerLength;
    }

    public int readExtraField(byte[] message, int position) throws DerParseException {
        int tag = decoder.tagOf(message[position]);
        int result;

        /* tag 22 carries the value, tag 48 is skipped */
        if (tag == DerCodec.TAG_IA5_STRING)
        {
            DerElement lv_length = decoder.readText(message, position);
            this.extraField = new byte[lv_length.length];
            System.arraycopy(lv_length.value, 0, this.extraField, 0, lv_length.length);
            result = lv_length.headerLength + position;
        } else if (tag == DerCodec.TAG_SEQUENCE) {
            DerElement v_length = decoder.readHeader(message, position);
            result = (position + v_length.headerLength) + v_length.length;
        } else
            throw new DerParseException(ParseErrors.decode(""));
        // Converts the end position back to a byte count: the tag-22 branch gives headerLength,
        // and the tag-48 branch gives header plus content, e.g. 2 + 5 = 7 bytes skipped.
        return result - position;
    }

    public int readKeyBytes(byte[] message, int position) throws DerParseException {
        DerElement key_length = decoder.readValue(message, position);
        this.keyBytes = new byte[key_length.length];
        System.arraycopy(key_length.value, 0, this.keyBytes, 0, key_length.length);
        return key_length.headerLength;
    }

    public int skipEntry(byte[] message, int position) throws DerParseException {
        int result = position;

        /* tlv tag */
        DerElement tlv_tag = decoder.readHeader(message, result);
        result += tlv_tag.headerLength;

        /* tlv data field */
        int data_size = readDataBytes(message, result);
        result += data_size;

        /* tlv extra field */
        result += readExtraField(message, result);

        return result - position;
    }

    public int readEntry(byte[] message, int position) throws DerParseException {
        int result = position, start_pos = 0;

        /* nested tlv tag */
        DerElement nested_tlv_tag = decoder.readHeader(message, result);
        result += nested_tlv_tag.headerLength;

        /* key type field */
        int key_size = readKeyBytes(message, result);
        result += key_size;

        // If the key alone reaches the end of the entry (its header plus content length), the
        // entry has no nested array, and the count is returned at once.
        start_pos = result - position;
        if (start_pos >= nested_tlv_tag.length + nested_tlv_tag.headerLength)
            return start_pos;

        /* nested tlv array tag */
        DerElement nested_tlv_array_tag = decoder.readHeader(message, result);
        result += nested_tlv_array_tag.headerLength;

        /* nested tlv data type */
        int data_size;
        while (true) {
            data_size = skipEntry(message, result);
            result += data_size;

            // A negative position can only come from int overflow of the running sum, so parsing
            // stops with an exception.
            if (result < 0)
                throw new DerParseException(EntryErrors.decode(""));
            start_pos = result - position;

            if (start_pos >= nested_tlv_tag.length + nested_tlv_tag.headerLength) {
                break;
            }
        }
        return start_pos;
    }

    public int parseAll(byte[] tlvBytes, int position) throws DerParseException {
        int result = position, start_pos = 0;
        DerElement tlv_tag = decoder.readHeader(tlvBytes, position);
        result += tlv_tag.headerLength;

        while (true) {
            /* tlv decoding core */
            int v_size = 0;

            v_size = readEntry(tlvBytes, result);

            result += v_size;

            if (result < 0)
                throw new DerParseException(ParseErrors.decode(""));

            start_pos = result - position;

            // The loop ends once the consumed count reaches the outer header plus its length; e.g.
            // a 2-byte header with length 10 stops it at 12 or more.
            if (start_pos >= tlv_tag.length + tlv_tag.headerLength)
                break;
        }
        return start_pos;
    }

} // class TlvParser.java
