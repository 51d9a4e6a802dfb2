/*
 * Walks a DER-encoded certificate held in a byte array and keeps selected pieces in its fields. A
 * shared DerCodec reads each element. parse skips the outer sequence header, then runs parseTbs,
 * skipOptionalHeader and parseSignature in turn. Each parser returns how many bytes it used, and
 * the caller adds that to one running offset, so every step assumes the offset lands on the first
 * byte of its element. isValidNow reads the notBefore and notAfter values that parsing stored, so
 * a parse must finish first. decodeText is a standalone static helper.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.core.crypto.SignatureVerifier;
import com.dalleria.oms.asm.enroll.SdCardFileIo;

import java.util.Calendar;

public class CertificateParser {

    public static final String NO_VALUE = "";
    public static final String NO_PREFIX = "";
    public static final String NO_SUFFIX = "";

    /**
     * Content of the integer that parseHeader reads; keyVersion holds the same integer's tagValue.
     */
    public byte[] payload;
    /**
     * The bytes of that integer element exactly as they appear in the input, from its start to its
     * reported header length.
     */
    public byte[] rawBlock;
    public String tag;
    /**
     * Lengths decoded by EncodedLength at the start of the first and second blocks; each also sets
     * how many bytes its block copies and consumes.
     */
    EncodedLength firstLength;
    EncodedLength secondLength;
    byte[] firstBlock;
    byte[] secondBlock;
    /**
     * Both dates are stored after formatUtcDate has shifted them, not as the raw encoded bytes.
     */
    public byte[] notBefore;
    public byte[] notAfter;
    public byte[] serialNumber;
    public byte[] subject;
    public byte[] publicKeyInfo;
    CertificateFieldParser sequence;
    byte[] signatureValue;
    public int keyVersion;
    /**
     * Set by parseVersion to the version integer plus one.
     */
    public int count;
    /**
     * One codec instance serves every parse step of this object.
     */
    public DerCodec reader;

    /**
     * Every parsed field starts as null or NO_VALUE, so a field that a parse never reached stays
     * null.
     */
    public CertificateParser() {
        this.payload = null;
        this.rawBlock = null;
        this.tag = NO_VALUE;
        this.firstLength = null;
        this.secondLength = null;
        this.firstBlock = null;
        this.secondBlock = null;
        this.notBefore = null;
        this.notAfter = null;
        this.serialNumber = null;
        this.subject = null;
        this.publicKeyInfo = null;
        this.sequence = null;
        this.signatureValue = null;
        this.reader = new DerCodec();
    }

    /**
     * Parses at once, so construction fails with CryptoException when the input does not match the
     * expected layout.
     */
    public CertificateParser(byte[] info) throws CryptoException {
        this();
        this.parse(info);
    }

    public void parse(byte[] info) throws CryptoException {
        int currentOffset = 0;

        ParseResult result;

        result = this.reader.readSequence(info, currentOffset);
        // Only the outer header is skipped, so the next read starts on the to-be-signed sequence
        // inside it.
        currentOffset += result.headerLength;

        currentOffset += parseTbs(info, currentOffset);
        currentOffset += skipOptionalHeader(info, currentOffset);
        // The byte count returned here is not used, because nothing follows the signature.
        this.parseSignature(info, currentOffset);

    }

    /**
     * Reads the to-be-signed sequence field by field and returns the bytes consumed from
     * startOffset, its header included.
     */
    public int parseTbs(byte[] info, int startOffset) throws CryptoException {
        ParseResult result = this.reader.readSequence(info, startOffset);
        int currentOffset = startOffset + result.headerLength;
        int totalLength = result.contentLength;

        currentOffset += parseVersion(info, currentOffset);
        currentOffset += parseHeader(info, currentOffset);
        currentOffset += skipOptionalTag(info, currentOffset);
        currentOffset += parseFirstBlock(info, currentOffset);
        currentOffset += parseValidity(info, currentOffset);
        currentOffset += parseSecondBlock(info, currentOffset);
        currentOffset += parseSerialNumber(info, currentOffset);

        // An optional extension is read only while the bytes consumed so far, header included, are
        // fewer than the sequence's content length; at most three are read.
        if ((currentOffset - startOffset) < totalLength) {
            currentOffset += parseExtension(info, currentOffset);
        }
        if ((currentOffset - startOffset) < totalLength) {
            currentOffset += parseExtension(info, currentOffset);
        }
        if ((currentOffset - startOffset) < totalLength) {
            currentOffset += parseExtension(info, currentOffset);
        }

        return currentOffset - startOffset;
    }

    /**
     * The context tag's sizeValue selects the handler: 1 reads the subject, 2 the public key info,
     * and 3 builds a CertificateFieldParser whose totalLength counts as consumed; any other value
     * throws CryptoException.
     */
    public int parseExtension(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        int l = 0;
        ParseResult result = this.reader.readContextTag(x, currentOffset);
        currentOffset += result.headerLength;

        if (result.sizeValue == 1) {
            l = parseSubject(x, currentOffset);
        } else if (result.sizeValue == 2) {
            l = parsePublicKeyInfo(x, currentOffset);
        } else if (result.sizeValue == 3) {
            this.sequence = (new CertificateFieldParser(x, currentOffset));
            l = this.sequence.totalLength;
        } else {
            throw new CryptoException(SignatureVerifier.decodeString(""));
        }
        currentOffset += l;

        return currentOffset - startOffset;
    }

    /**
     * The context tag must carry sizeValue 0, or a CryptoException is thrown. A version integer
     * with tagValue 2 gives count 3.
     */
    public int parseVersion(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;

        ParseResult result = this.reader.readContextTag(x, currentOffset);
        if (result.sizeValue != 0) {
            throw new CryptoException(SdCardFileIo.xorDecode(""));
        }
        currentOffset += result.headerLength;
        result = this.reader.readInteger(x, currentOffset);
        this.count = result.tagValue + 1;
        currentOffset += result.headerLength;
        return currentOffset - startOffset;
    }

    public int parseHeader(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        ParseResult result = null;

        result = this.reader.readInteger(x, currentOffset);
        this.payload = result.content;
        this.keyVersion = result.tagValue;
        currentOffset += result.headerLength;
        // The copy spans from startOffset to the reported header length, so the returned count
        // equals that header length.
        this.rawBlock = new byte[currentOffset - startOffset];
        System.arraycopy(x, startOffset, this.rawBlock, 0, this.rawBlock.length);
        return this.rawBlock.length;
    }

    /**
     * Checks markerC, then markerQ, then markerK against the bytes at the offset and consumes
     * exactly the first one that matches. With no match it skips one whole sequence, header plus
     * content. tag ends as NO_VALUE on every path.
     */
    public int skipOptionalTag(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        ParseResult result = null;

        if (this.reader.compareRange(CipherTags.markerC, 0, x, currentOffset, CipherTags.markerC.length) == 0) {
            this.tag = NO_VALUE;
            return CipherTags.markerC.length;
        }
        if (this.reader.compareRange(CipherTags.markerQ, 0, x, currentOffset, CipherTags.markerQ.length) == 0) {
            this.tag = NO_VALUE;
            return CipherTags.markerQ.length;
        }
        if (this.reader.compareRange(CipherTags.markerK, 0, x, currentOffset, CipherTags.markerK.length) == 0) {
            this.tag = NO_VALUE;
            return CipherTags.markerK.length;
        }
        this.tag = NO_VALUE;
        result = this.reader.readSequence(x, currentOffset);
        currentOffset += (result.headerLength + result.contentLength);
        return currentOffset - startOffset;
    }

    public int parseFirstBlock(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        // The copy below starts at the same offset the length was read from, so firstBlock
        // includes the bytes that encode that length.
        this.firstLength = new EncodedLength(x, currentOffset);
        this.firstBlock = new byte[this.firstLength.getValue()];
        System.arraycopy(x, currentOffset, this.firstBlock, 0, this.firstBlock.length);
        return this.firstLength.getValue();
    }

    public int parseSecondBlock(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        this.secondLength = new EncodedLength(x, currentOffset);
        this.secondBlock = new byte[this.secondLength.getValue()];
        System.arraycopy(x, currentOffset, this.secondBlock, 0, this.secondBlock.length);
        return this.secondLength.getValue();
    }

    public int parseValidity(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        ParseResult result;

        result = this.reader.readSequence(x, currentOffset);
        currentOffset += result.headerLength;
        this.notBefore = formatUtcDate(readUtcTime(x, currentOffset));
        // The step is the formatted value's length plus the two bytes of tag and length. This
        // keeps the offset correct only while formatting returns as many bytes as the encoded
        // time.
        currentOffset += this.notBefore.length + 2;
        this.notAfter = formatUtcDate(readUtcTime(x, currentOffset));
        currentOffset += this.notAfter.length + 2;

        return currentOffset - startOffset;
    }

    public byte[] readUtcTime(byte[] der, int startOffset) throws CryptoException {
        int currentOffset = startOffset;

        // 0x17 is the DER tag for UTCTime. Any other byte means this is not the expected time
        // element.
        if (der[currentOffset++] != 0x17) {
            throw new CryptoException(SdCardFileIo.xorDecode(""));
        }
        // The length must fit in one short-form byte, and the value starts right after those two
        // header bytes.
        int length = der[currentOffset++];

        byte[] value = new byte[length];
        System.arraycopy(der, startOffset + 2, value, 0, value.length);

        return value;
    }

    /**
     * Reads fixed-position two-digit fields, adds 9 hours, and carries into day, month and year
     * before writing the fields back with a trailing 'Z'.
     */
    private byte[] formatUtcDate(byte[] info) {
        String input = new String(info);

        // YYMMDDhhmmss 값에 9시간을 더해 YYMMDDhhmmssZ 형태로 변환
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(SignatureVerifier.decodeString(""));

        stringBuilder.append(input.substring(0, 2));
        // The year is parsed from a prefix joined to the two year digits, not from the two digits
        // alone.
        int year = Integer.parseInt(stringBuilder.toString());

        int month = Integer.parseInt(input.substring(2, 4));
        int day = Integer.parseInt(input.substring(4, 6));
        int hour = Integer.parseInt(input.substring(6, 8));
        int minute = Integer.parseInt(input.substring(8, 10));
        int second = Integer.parseInt(input.substring(10, 12));
        // 9시간을 더하고 날짜가 넘어가면 올림
        hour += 9;
        int d = 0;
        // Only one carry is possible here, since adding 9 to an hour of 0 to 23 gives at most 32.
        if (hour >= 24) {
            hour -= 24;
            d = 1;
        }

        // 해당 월의 일수
        int tmp = 0;
        // February counts 29 days unless the year test lowers it to 28; the other months use the
        // usual 30 or 31.
        if ((month == 1) || (month == 3) || (month == 5) || (month == 7) || (month == 8) || (month == 10)
            || (month == 12)) {
            tmp = 31;
        } else if (month == 2) {
            tmp = 29;
            if ((year % 4 != 0 || year % 100 != 0 || year % 400 != 0)
                && (year % 4 == 0 && year % 100 == 0 || year % 4 != 0)) {
                tmp = 28;
            }
        } else {
            tmp = 30;
        }

        day += d;
        // Example: input 240131200000 gives hour 29, so hour becomes 5 and day becomes 32. January
        // has 31 days, so day becomes 1 and month becomes 2 with no year carry.
        if (day - tmp > 0) {
            day = day - tmp;
            d = 1;
        } else {
            d = 0;
        }

        month += d;
        // December rolling over resets the month to 1 and carries one into the year.
        if (month - 12 > 0) {
            month = 1;
            d = 1;
        } else {
            d = 0;
        }

        year += d;

        StringBuilder yearBuilder = new StringBuilder();
        // Only the last two digits of the year are written back.
        String t = Integer.toString(year % 100);
        if (t.length() == 1) {
            yearBuilder.append("");
        }
        yearBuilder.append(t);

        StringBuilder monthBuilder = new StringBuilder();
        t = Integer.toString(month);
        if (t.length() == 1) {
            monthBuilder.append("");
        }
        monthBuilder.append(t);

        StringBuilder dayBuilder = new StringBuilder();
        t = Integer.toString(day);
        if (t.length() == 1)
            dayBuilder.append("");
        dayBuilder.append(t);

        StringBuilder hourBuilder = new StringBuilder();
        t = Integer.toString(hour);
        if (t.length() == 1) {
            hourBuilder.append("");
        }
        hourBuilder.append(t);

        StringBuilder minuteBuilder = new StringBuilder();
        t = Integer.toString(minute);
        if (t.length() == 1) {
            minuteBuilder.append("");
        }
        minuteBuilder.append(t);

        StringBuilder secondBuilder = new StringBuilder();
        t = Integer.toString(second);
        if (t.length() == 1)
            secondBuilder.append("");
        secondBuilder.append(t);

        StringBuilder outBuilder = new StringBuilder();
        outBuilder.append(yearBuilder.toString());
        outBuilder.append(monthBuilder.toString());
        outBuilder.append(dayBuilder.toString());
        outBuilder.append(hourBuilder.toString());
        outBuilder.append(minuteBuilder.toString());
        outBuilder.append(secondBuilder.toString());
        outBuilder.append('Z');

        info = outBuilder.toString().getBytes();
        return info;
    }

    public int parseSignature(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;

        // signatureValue gets a copy of the bit string's contentLength bytes taken from the
        // reader's content array.
        ParseResult result = this.reader.readBitString(x, currentOffset);
        currentOffset += result.headerLength;
        this.signatureValue = new byte[result.contentLength];
        System.arraycopy(result.content, 0, this.signatureValue, 0, this.signatureValue.length);

        return currentOffset - startOffset;

    }

    /**
     * Consumes markerC when it is present, otherwise one whole sequence. Unlike skipOptionalTag,
     * it checks no other marker and leaves tag as it is.
     */
    public int skipOptionalHeader(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        ParseResult result = null;

        if (this.reader.compareRange(CipherTags.markerC, 0, x, currentOffset, CipherTags.markerC.length) == 0) {
            return CipherTags.markerC.length;
        }
        result = this.reader.readSequence(x, currentOffset);
        currentOffset += (result.headerLength + result.contentLength);
        return currentOffset - startOffset;
    }

    /**
     * Returns 1 when today's date lies between notBefore and notAfter, both days included, and 0
     * otherwise. Only year, month and day are compared, using the device's default calendar.
     * Calling it before a parse has set both dates throws NullPointerException.
     */
    public int isValidNow() {
        // Each ASCII digit minus 0x30 gives its value, and the year is read as 20YY; for example
        // 24 gives 2024.
        int befYear = ((this.notBefore[0] - 0x30) * 10) + (this.notBefore[1] - 0x30) + 2000;
        int befMonth = ((this.notBefore[2] - 0x30) * 10) + (this.notBefore[3] - 0x30);
        int befDay = ((this.notBefore[4] - 0x30) * 10) + (this.notBefore[5] - 0x30);

        int afYear = ((this.notAfter[0] - 0x30) * 10) + (this.notAfter[1] - 0x30) + 2000;
        int afMonth = ((this.notAfter[2] - 0x30) * 10) + (this.notAfter[3] - 0x30);
        int afDay = ((this.notAfter[4] - 0x30) * 10) + (this.notAfter[5] - 0x30);

        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);

        // Check begin date
        if (nowYear < befYear) {
            return 0;
        } else {
            if (nowYear == befYear) {
                // A later month in the start year already passes, so this branch is left empty on
                // purpose.
                if (nowMonth > befMonth) {

                } else if (nowMonth == befMonth) {
                    if (nowDay < befDay) {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        }

        // Check expire date
        if (nowYear > afYear) {
            return 0;
        } else {
            if (nowYear == afYear) {
                if (nowMonth > afMonth) {
                    return 0;
                } else if (nowMonth == afMonth) {
                    if (nowDay > afDay) {
                        return 0;
                    }
                }
            }
        }

        return 1;
    }

    public int parseSubject(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        ParseResult result = this.reader.readBitString(x, currentOffset);
        currentOffset += result.headerLength;
        this.subject = new byte[result.contentLength];
        System.arraycopy(result.content, 0, this.subject, 0, this.subject.length);
        return currentOffset - startOffset;
    }

    /**
     * Reads a sequence whose content must start with markerI, or a CryptoException is thrown. The
     * bit string after it becomes serialNumber.
     */
    public int parseSerialNumber(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        ParseResult result = this.reader.readSequence(x, currentOffset);
        currentOffset += result.headerLength;

        if (this.reader.compareRange(CipherTags.markerI, 0, x, currentOffset, CipherTags.markerI.length) != 0) {
            throw new CryptoException(SdCardFileIo.xorDecode(""));
        }
        currentOffset += CipherTags.markerI.length;

        result = this.reader.readBitString(x, currentOffset);
        currentOffset += result.headerLength;
        this.serialNumber = new byte[result.contentLength];
        System.arraycopy(result.content, 0, this.serialNumber, 0, this.serialNumber.length);
        return currentOffset - startOffset;
    }

    /**
     * Copies the bit string's content into publicKeyInfo and reports only the reader's header
     * length as consumed.
     */
    public int parsePublicKeyInfo(byte[] x, int startOffset) throws CryptoException {
        int currentOffset = startOffset;
        ParseResult result = this.reader.readBitString(x, currentOffset);
        currentOffset += result.headerLength;
        this.publicKeyInfo = new byte[result.contentLength];
        System.arraycopy(result.content, 0, this.publicKeyInfo, 0, this.publicKeyInfo.length);
        return currentOffset - startOffset;
    }

    // 뒤에서부터 두 문자씩 서로 다른 키로 XOR 하여 복원
    public static String decodeText(String input) {
        // The last character and every second one before it use 0x2b, and their left neighbours
        // use 0x43. So index 0 uses 0x2b when the length is odd and 0x43 when it is even. Since
        // XOR undoes itself, running the method twice gives back the input.
        int size = input.length();
        char[] out = new char[size];

        for (int i = size - 1; i >= 0; i--) {
            out[i] = (char) (input.charAt(i) ^ 0x2b);
            if (i - 1 < 0)
                break;
            out[i - 1] = (char) (input.charAt(i - 1) ^ 0x43);
            i--;
        }

        return new String(out);
    }
}
