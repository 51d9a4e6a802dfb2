package com.dalleria.oms.auth.command;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.utility.crypto.CertificateParser;

import java.util.Arrays;

/**
 * Register command, parsed from and serialized to TLV-encoded bytes.
 */
public class RegisterCmd
{
    private static final String LOG_TAG = "RegisterCmd";
    private Short status;
    private byte[] trailerData;
    private byte[] thirdBlob;
    private byte[] extraData;
    private Byte type;
    private byte[] secondBlob;
    private byte[] firstBlob;

    // Tags in order: 13314 (command), 10253 (version), 10244 (extra data, optional), 11786 (first blob),
    // 10246 (second blob), 10247 (status), 10245 (third blob), 10243 (trailer data, optional)
    public static RegisterCmd parse(byte[] data) throws TlvException
    {
        OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));

        try
        {
            RegisterCmd cmd = new RegisterCmd();
            int index = 0;
            short tag;
            short tlvLen;
            int readTlvLen;
            if (data == null) {
                OnePassLogger.e( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
                OnePassLogger.d( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
                throw new TlvException();
            }
            else {
                tag = ByteUtil.readShortOffset(data, index);
                if (tag != (short) 0x3402) {
                    OnePassLogger.e(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                    OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                    throw new TlvException(decodeString(""));
                }
                int readTlvLenAll = ByteUtil.readShort(data, 2) + 4;
                if (readTlvLenAll != data.length) {
                    OnePassLogger.e(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                    OnePassLogger.d(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                    throw new TlvException(CertificateParser.decodeText(""));
                }

                tag = ByteUtil.readShortOffset(data, 4);
                if (tag != (short) 0x280D) {
                    OnePassLogger.e(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                    OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                    throw new TlvException(decodeString(""));
                }
                index = 6;
                int version = ByteUtil.readShortOffset(data, index);
                if (version != 1) {
                    OnePassLogger.e(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                    OnePassLogger.d(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                    throw new TlvException(CertificateParser.decodeText(""));
                }
                cmd.setType( data[8]);
            }

            index += 2; // version tlv length
            index += 1; // version value

            tag = ByteUtil.readShortOffset(data, index);
            if (tag == (short) 0x2804) {
                tlvLen = ByteUtil.readShortOffset(data, index + 2);
                cmd.setExtraData(ByteUtil.copyRange(data, index + 4, tlvLen));
                index += 4 + tlvLen;

                tag = ByteUtil.readShortOffset(data, index);
            }

            if (tag != (short) 0x2E0A) {
                OnePassLogger.e(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                throw new TlvException(decodeString(""));
            }

            tlvLen = ByteUtil.readShortOffset(data, index + 2);
            cmd.setFirstBlob(ByteUtil.copyRange(data, index + 4, tlvLen));
            index += 4 + tlvLen;

            tag = ByteUtil.readShortOffset(data, index);
            if (tag != (short) 0x2806) {
                OnePassLogger.e(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                OnePassLogger.d(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                throw new TlvException(CertificateParser.decodeText(""));
            }

            tlvLen = ByteUtil.readShortOffset(data, index + 2);
            cmd.setSecondBlob(ByteUtil.copyRange(data, index + 4, tlvLen));
            index += 4 + tlvLen;

            tag = ByteUtil.readShortOffset(data, index);
            if (tag != (short) 0x2807) {
                OnePassLogger.e(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                throw new TlvException(decodeString(""));
            }

            tlvLen = ByteUtil.readShortOffset(data, index + 2);
            cmd.setStatus(ByteUtil.readShortAt(data, index + 4));
            index += 4 + tlvLen;

            tag = ByteUtil.readShortOffset(data, index);
            if (tag != (short) 0x2805) {
                OnePassLogger.e(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                OnePassLogger.d(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                throw new TlvException(CertificateParser.decodeText(""));
            }

            readTlvLen = ByteUtil.readShortOffset(data, index + 2);
            cmd.setThirdBlob(ByteUtil.copyRange(data, index + 4, readTlvLen));
            index += 4 + readTlvLen;

            if (index != data.length) {
                tag = ByteUtil.readShortOffset(data, index);
                if (tag != (short) 0x2803) {
                    OnePassLogger.e(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                    OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                    throw new TlvException(decodeString(""));
                }

                tlvLen = ByteUtil.readShortOffset(data, index + 2);
                cmd.setTrailerData(ByteUtil.copyRange(data, index + 4, tlvLen));
                index += 4 + tlvLen;
            }
            else {
                OnePassLogger.w( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
                cmd.setTrailerData(null);
                OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                return cmd;
            }

            if (index != data.length) {
                OnePassLogger.e(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                OnePassLogger.d(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
                throw new TlvException(CertificateParser.decodeText(""));
            }

            OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
            return cmd;
        }
        catch (IndexOutOfBoundsException ex)
        {
            OnePassLogger.e(LOG_TAG, decodeString(""), CertificateParser.decodeText("")+ex.getMessage());
            OnePassLogger.e(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
            OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
            throw new TlvException(decodeString(""));
        }
    }

    short encodedLength() throws TlvException
    {
        OnePassLogger.d( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
        // validate
        try {
            this.validate();
        } catch (TlvException ex) {
            OnePassLogger.e( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("")+ex.getMessage() );
            OnePassLogger.d( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
            throw ex;
        }

        int length = 4; // RegisterCmd tlv length
        length += 5; // Version  tlv length
        if(this.extraData != null) length += (4 + extraData.length); // extra data tlv length
        length += (4 + firstBlob.length); // firstBlob tlv length
        length += (4 + secondBlob.length); // secondBlob tlv length
        length += 6; // status tlv length
        length += (4 + thirdBlob.length); // thirdBlob tlv length
        if(this.trailerData != null) length += (4 + trailerData.length); // trailer data tlv length

        OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
        return (short)length;
    }

    boolean validate() throws TlvException
    {
        OnePassLogger.d( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );

        if ( type == null ) {
            OnePassLogger.e( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
            OnePassLogger.d( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
            throw new TlvException(CertificateParser.decodeText(""));
        }
        if ( firstBlob == null ) {
            OnePassLogger.e( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
            OnePassLogger.d( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
            throw new TlvException(decodeString(""));
        }
        if ( secondBlob == null ) {
            OnePassLogger.e( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
            OnePassLogger.d( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
            throw new TlvException(CertificateParser.decodeText(""));
        }
        if ( status == null ) {
            OnePassLogger.e( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
            OnePassLogger.d( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
            throw new TlvException(decodeString(""));
        }
        if ( status != (short) 0x3e07 && status != (short) 0x3e08) {
            OnePassLogger.e( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
            OnePassLogger.d( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
            throw new TlvException(CertificateParser.decodeText(""));
        }
        if ( thirdBlob == null ) {
            OnePassLogger.e( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
            OnePassLogger.d( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );
            throw new TlvException(decodeString(""));
        }

        OnePassLogger.d( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
        return true;
    }

    public byte[] serialize() throws TlvException
    {
        OnePassLogger.d( LOG_TAG,  decodeString(""),  CertificateParser.decodeText("") );

        try{
            int idx = 0;
            final int total_len = encodedLength();

            final byte[] out = new byte[total_len];

            // RegisterCmd identifier
            ByteUtil.writeShortTo((short) 0x3402, out, idx);
            idx += 2;

            // RegisterCmd tlv length
            ByteUtil.writeShortAt((short) (total_len - 4), out, idx);
            idx += 2;

            // Version identifier
            ByteUtil.writeShortTo((short) 0x280D, out, idx);
            idx += 2;

            // Version tlv length
            ByteUtil.writeShortAt((short) 1, out, idx);
            idx += 2;

            // Version value
            out[idx] = type.byteValue();
            idx += 1;

            // Extra data identifier
            if (this.extraData != null) {
                ByteUtil.writeShortTo((short) 0x2804, out, idx);
                idx += 2;

                // Extra data tlv length
                ByteUtil.writeShortAt((short) extraData.length, out, idx);
                idx += 2;

                // Extra data value
                ByteUtil.copyInto(extraData, out, idx);
                idx += extraData.length;
            }

            // firstBlob identifier
            ByteUtil.writeShortTo((short) 0x2E0A, out, idx);
            idx += 2;

            // firstBlob tlv length
            ByteUtil.writeShortAt((short) firstBlob.length, out, idx);
            idx += 2;

            // firstBlob value
            ByteUtil.copyInto(firstBlob, out, idx);
            idx += firstBlob.length;

            // secondBlob tlv
            ByteUtil.writeShortTo((short) 0x2806, out, idx);
            idx += 2;
            ByteUtil.writeShortAt((short) secondBlob.length, out, idx);
            idx += 2;
            ByteUtil.copyInto(secondBlob, out, idx);
            idx += secondBlob.length;

            // Status identifier
            ByteUtil.writeShortTo((short) 0x2807, out, idx);
            idx += 2;

            // Status tlv length
            ByteUtil.writeShortAt((short) 2, out, idx);
            idx += 2;

            // Status value
            ByteUtil.writeShort(status, out, idx);
            idx += 2;

            // thirdBlob tlv
            ByteUtil.writeShortTo((short) 0x2805, out, idx);
            idx += 2;
            ByteUtil.writeShortAt((short) thirdBlob.length, out, idx);
            idx += 2;
            ByteUtil.copyInto(thirdBlob, out, idx);
            idx += thirdBlob.length;

            if (this.trailerData != null) {
                // trailer data identifier
                ByteUtil.writeShortTo((short) 0x2803, out, idx);
                idx += 2;

                // trailer data tlv length
                ByteUtil.writeShortAt((short) trailerData.length, out, idx);
                idx += 2;

                // trailer data value
                ByteUtil.copyInto(trailerData, out, idx);
                idx += trailerData.length;
            }

            if (idx != total_len)
            {
                OnePassLogger.e(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
                throw new TlvException(decodeString(""));
            }

            OnePassLogger.d(LOG_TAG, CertificateParser.decodeText(""), decodeString(""));
            return out;
        }catch (IndexOutOfBoundsException ex)
        {
            OnePassLogger.e( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("")+ex.getMessage() );
            OnePassLogger.e( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
            OnePassLogger.d( LOG_TAG,  CertificateParser.decodeText(""),  decodeString("") );
            throw new TlvException(CertificateParser.decodeText(""));
        }
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public Short getStatus() {
        return status;
    }

    public Byte getType() {
        return type;
    }

    public byte[] getFirstBlob() {
        return firstBlob;
    }

    public byte[] getThirdBlob() {
        return thirdBlob;
    }

    public short dataLength()
    {
        OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));

        short blobsLength = 0;
        if ( null != firstBlob ) {
            blobsLength += firstBlob.length + 2;
        }
        if ( null != thirdBlob ) {
            blobsLength += thirdBlob.length + 2;
        }
        if ( null != secondBlob ) {
            blobsLength += secondBlob.length + 2;
        }
        if ( null != trailerData ) {
            blobsLength += trailerData.length + 4;
        }
        if( null != extraData ) {
            blobsLength += extraData.length + 4;
        }

        OnePassLogger.d(LOG_TAG, decodeString(""), CertificateParser.decodeText(""));
        return blobsLength;
    }

    public byte[] getSecondBlob() {
        return secondBlob;
    }

    public byte[] getTrailerData() {
        return trailerData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setFirstBlob(byte[] firstBlob) {
        this.firstBlob = firstBlob;
    }

    public void setThirdBlob(byte[] thirdBlob) {
        this.thirdBlob = thirdBlob;
    }

    public void setSecondBlob(byte[] secondBlob) {
        this.secondBlob = secondBlob;
    }

    public void setTrailerData(byte[] trailerData) {
        this.trailerData = trailerData;
    }

    @Override
    public String toString() {
        return  decodeString("") + type + CertificateParser.decodeText("")
                + Arrays.toString(firstBlob) + decodeString("")
                + Arrays.toString(thirdBlob) + CertificateParser.decodeText("")
                + Arrays.toString(secondBlob) + decodeString("")
                + Arrays.toString(trailerData) + CertificateParser.decodeText("")
                + Arrays.toString(extraData) + decodeString("")
                + status + CertificateParser.decodeText("") ;
    }

    /* XOR-decodes a string, alternating two keys from the last character backwards */
    public static String decodeString(String encrypted_attrib_value) {
        char h = '\u0052';
        char l = '\u000e';
        int length = encrypted_attrib_value.length();
        char[] out = new char[length];
        int i = length - 1;
        while (i >= 0) {
            out[i] = (char)(encrypted_attrib_value.charAt(i) ^ h);
            if (i - 1 < 0) {
                break;
            }
            out[i-1] = (char)(encrypted_attrib_value.charAt(i-1) ^ l);
            i -= 2;
        }

        return new String(out);
    }
}
