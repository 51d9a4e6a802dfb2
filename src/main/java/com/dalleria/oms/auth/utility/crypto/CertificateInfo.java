/*
 * Presents the fields that CertificateParser extracts from DER certificate bytes as strings and
 * byte arrays. Date fields come back in one of three forms: raw, split into two-character groups,
 * or run through parseDate, which turns the two-digit-year form into a four-digit year with month
 * and day. The segment builders walk an EncodedLength's segments from the highest index down to
 * zero and join them with a delimiter and decoded prefix strings. The no-argument builders read
 * the shared textValue field, which setTextValue replaces. getHashOidName matches the signature
 * algorithm bytes against CipherTags markers.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.tlv.TlvPacket;

import java.io.UnsupportedEncodingException;

public class CertificateInfo extends CertificateParser {
   /**
    * Passed as the text argument by buildDefaultPayload, decodeWithKey, getTrimmedPayload and
    * encodeTextValue; it starts as the empty string, so it is non-null until setTextValue stores
    * something else.
    */
   public String textValue = "";

   public CertificateInfo() {
   }

   /**
    * Parsing happens in the CertificateParser constructor, which fills the fields the getters
    * below read; any CryptoException it throws propagates to the caller.
    */
   public CertificateInfo(byte[] certDer) throws CryptoException {
      super(certDer);
   }

   public void setTextValue(String value) {
      this.textValue = value;
   }

   public String getTextValue() {
      return this.textValue;
   }

   public String getIssuerName() {
      // Joins a decoded prefix with the decimal form of the inherited count field.
      String name = TlvPacket.decodeString("") + this.count;
      return new String(name);
   }

   public String getSerialHex() {
      return HexCodec.toLowerHexSpaced(this.payload);
   }

   public String getVersionString() {
      String version = "" + this.keyVersion;
      return new String(version);
   }

   public String getHashAlgorithm() {
      return this.tag;
   }

   public String buildDefaultPayload() throws UnsupportedEncodingException {
      String delimiter = this.decodeText("");
      // Uses firstLength, with the decodeText prefix as the delimiter; concatSegments describes
      // the resulting layout.
      return this.concatSegments(this.firstLength, this.textValue, delimiter);
   }

   public String buildPayload(String prefix) throws UnsupportedEncodingException {
      String delimiter = TlvPacket.decodeString("");
      return this.concatSegments(this.firstLength, prefix, delimiter);
   }

   public String buildPayloadWith(String prefix, String text) throws UnsupportedEncodingException {
      // The arguments are swapped on the way in: prefix becomes the delimiter and text becomes the
      // text argument.
      return this.concatSegments(this.firstLength, text, prefix);
   }

   /**
    * Builds a decoded prefix, the decodeWithKey() text and the delimiter; then every segment from
    * index segmentCount-1 down to 0, each preceded by a decoded prefix and followed by the
    * delimiter; then mainSegment plus the delimiter; then lastSegment with nothing after it. With
    * segments A and B and delimiter ",", the result is p F , q B , q A , p M , q L, where F is the
    * secondLength field text and p and q are the decoded prefixes.
    */
   public String concatSegments(EncodedLength lenInfo, String text, String delimiter) throws UnsupportedEncodingException {
      String result = new String();
      // decodeWithKey always reads secondLength, not lenInfo, so the leading field text comes from
      // the second EncodedLength whichever one is passed in.
      String padded = TlvPacket.decodeString("") + this.decodeWithKey() + delimiter;
      result = result + padded;

      String segment;
      // A segmentCount of zero skips the loop, leaving only the leading field, main and last
      // parts.
      for(int idx = lenInfo.segmentCount - 1; idx >= 0; --idx) {
         segment = this.decodeText("") + new String(lenInfo.segments[idx]) + delimiter;
         result = result + segment;
      }

      result = result + TlvPacket.decodeString("") + new String(lenInfo.mainSegment) + delimiter;
      result = result + this.decodeText("") + new String(lenInfo.lastSegment);
      return result;
   }

   /**
    * Splits the first six characters of the raw notBefore text into three two-character groups,
    * each followed by a decoded separator. A raw value shorter than six characters makes substring
    * throw StringIndexOutOfBoundsException.
    */
   public String formatFirstDate() {
      String raw = this.getStartDateAt(0);
      return TlvPacket.decodeString("") + raw.substring(0, 2) + this.decodeText("") + raw.substring(2, 4) + TlvPacket.decodeString("") + raw.substring(4, 6) + this.decodeText("");
   }

   public String getDateAt(int mode) {
      return this.getStartDateAt(mode);
   }

   /**
    * Same grouping as formatFirstDate, but it reads notAfter and starts the alternating separators
    * from decodeText.
    */
   public String formatSecondDate() {
      String raw = this.parseDateAt(0);
      return this.decodeText("") + raw.substring(0, 2) + TlvPacket.decodeString("") + raw.substring(2, 4) + this.decodeText("") + raw.substring(4, 6) + TlvPacket.decodeString("");
   }

   public String getRawDateAt(int mode) {
      return this.parseDateAt(mode);
   }

   /**
    * Mode 0 returns notAfter as text, modes 1 and 2 run it through parseDate with separators from
    * the two decode sources, and any other mode yields the empty string.
    */
   public String parseDateAt(int mode) {
      if (mode == 0) {
         return new String(this.notAfter);
      } else if (mode == 1) {
         return this.parseDate(new String(this.notAfter), this.decodeText(""));
      } else {
         return mode == 2 ? this.parseDate(new String(this.notAfter), TlvPacket.decodeString("")) : "";
      }
   }

   /**
    * Uses the same mode scheme as parseDateAt, applied to notBefore.
    */
   public String getStartDateAt(int mode) {
      if (mode == 0) {
         return new String(this.notBefore);
      } else if (mode == 1) {
         return this.parseDate(new String(this.notBefore), this.decodeText(""));
      } else {
         return mode == 2 ? this.parseDate(new String(this.notBefore), TlvPacket.decodeString("")) : "";
      }
   }

   /**
    * Expects at least eight ASCII digits: a two-digit year, then month, day and hour. It returns
    * year, separator, month, separator, day; the separator source differs for one- and two-digit
    * values, and month and day are not zero-padded.
    */
   public String parseDate(String dateStr, String sep) {
      byte[] dateBytes = dateStr.getBytes();
      int[] daysInMonth = new int[]{};
      String result;
      if (dateStr != null) {
         // the ASCII offset (48) of some digits is folded into the constants below
         int year = (dateBytes[0] - 48) * 10 + dateBytes[1];
         int monthDigits = (dateBytes[2] - 48) * 10 + dateBytes[3];
         // monthDigits keeps the ASCII offset of the second digit, so subtracting 48 gives the
         // month. For "07" that is 0*10+55 = 55, which gives month 7.
         int month = monthDigits - 48;
         int dayDigits = (dateBytes[4] - 48) * 10 + dateBytes[5];
         int day = dayDigits - 48;
         int hour = (dateBytes[6] - 48) * 10 + dateBytes[7];
         // year - 48 is the real two-digit year; values above 50 map to 19xx and the rest to 20xx.
         // For "99": 9*10+57 = 147, 147-48 = 99 > 50, and 147+1852 = 1999. For "25": 2*10+53 = 73,
         // 73-48 = 25, and 73+1952 = 2025.
         if (year - 48 > 50) {
            year += 1852;
         } else {
            year += 1952;
         }

         // shifts the time nine hours ahead and carries into day, month and year
         hour -= 39;
         // After the shift, hour is the real hour plus nine, because the digits carry +48 and 39
         // is taken off. For example, 16 becomes 25, which moves the date forward one day through
         // dayDigits - 47, the real day plus one. The shifted hour itself never appears in the
         // output.
         if (hour > 23) {
            day = dayDigits - 47;
         }

         // The day is checked against daysInMonth at index month-1 (monthDigits - 49). On overflow
         // the month advances by one and the day restarts at 1.
         if (day > daysInMonth[monthDigits - 49]) {
            month = monthDigits - 47;
            day = 1;
         }

         // A month past 12 rolls into January of the next year.
         if (month > 12) {
            ++year;
            month = 1;
         }

         String formatted = "" + year;
         if (month < 10) {
            result = formatted + this.decodeText("") + month;
         } else {
            result = formatted + TlvPacket.decodeString("") + month;
         }

         if (day < 10) {
            result = result + this.decodeText("") + day;
         } else {
            result = result + TlvPacket.decodeString("") + day;
         }
      } else {
         result = "";
      }

      return result;
   }

   public int computeChecksum() {
      // Passes the anchor string's default-charset bytes and the raw notAfter bytes to
      // CryptoByteUtils.daysBetween and returns its result unchanged.
      String anchor = TlvPacket.decodeString("");
      return CryptoByteUtils.daysBetween(anchor.getBytes(), this.notAfter);
   }

   public String decodeWithKey() throws UnsupportedEncodingException {
      // The result depends only on secondLength.fieldBytes, because extractField does not read its
      // second argument.
      return this.extractField(this.secondLength, this.textValue);
   }

   public String getTrimmedText() throws UnsupportedEncodingException {
      // Converts the secondLength field bytes to characters through CryptoByteUtils.decodeUtf8 and
      // keeps the text before the first decoded delimiter, or the whole text when there is none.
      byte[] extIssuer = this.getFieldBytes(this.secondLength);
      char[] chars = CryptoByteUtils.decodeUtf8(extIssuer, extIssuer.length);
      String full = new String(chars);
      int delim = full.indexOf(this.decodeText(""));
      return delim < 0 ? full.substring(0) : full.substring(0, delim);
   }

   public String decodeText2(String formatText) throws UnsupportedEncodingException {
      return this.extractField(this.secondLength, formatText);
   }

   public String extractField(EncodedLength lenInfo, String unused) throws UnsupportedEncodingException {
      return new String(lenInfo.fieldBytes);
   }

   public byte[] getFieldBytes(EncodedLength lenInfo) throws UnsupportedEncodingException {
      return lenInfo.fieldBytes;
   }

   public String getTrimmedPayload() throws UnsupportedEncodingException {
      // Drops the final character, which is the trailing separator of the last segment when sep is
      // one character long. If joinSegments returns an empty string, substring(0, -1) throws
      // StringIndexOutOfBoundsException.
      String raw = this.joinSegments(this.secondLength, this.textValue, TlvPacket.decodeString(""));
      return raw.substring(0, raw.length() - 1);
   }

   public String buildSegments(String content) throws UnsupportedEncodingException {
      String delimiter = this.decodeText("");
      return this.joinSegments(this.secondLength, content, delimiter);
   }

   public String buildSegmentsWith(String chunk, String sep) throws UnsupportedEncodingException {
      return this.joinSegments(this.secondLength, chunk, sep);
   }

   /**
    * Walks the segments in the same reverse order as concatSegments, but without the leading
    * field, main or last parts; zero segments give an empty string.
    */
   public String joinSegments(EncodedLength lenInfo, String text, String sep) throws UnsupportedEncodingException {
      StringBuffer buffer = new StringBuffer();

      String segment;
      int idx;
      for(idx = lenInfo.segmentCount - 1; idx >= 0; --idx) {
         segment = this.decodeText("") + new String(lenInfo.segments[idx]) + sep;
         buffer.append(segment);
      }

      segment = buffer.toString();
      return segment;
   }

   public String encodeTextValue() throws UnsupportedEncodingException {
      // These are the secondLength counterparts of the firstLength payload builders, laid out by
      // concatSegments.
      String delimiter = TlvPacket.decodeString("");
      return this.concatSegments(this.secondLength, this.textValue, delimiter);
   }

   public String encodeText(String text) throws UnsupportedEncodingException {
      String delimiter = this.decodeText("");
      return this.concatSegments(this.secondLength, text, delimiter);
   }

   public String encodeTextWith(String prefix, String delimiter) throws UnsupportedEncodingException {
      return this.concatSegments(this.secondLength, prefix, delimiter);
   }

   public String getHexFieldValue() {
      // serialNumber also backs getRawBytes, toPublicKey and the modulus argument in
      // RsaCipher.pkcs1Verify, so this hex, the raw bytes and the key all come from one array.
      return HexCodec.toLowerHexSpaced(this.serialNumber);
   }

   public byte[] getRawBytes() {
      // Returns the field's own array, so writes by a caller change this object's state.
      return this.serialNumber;
   }

   public IntArrayDecoder toPublicKey() throws CryptoException {
      return new IntArrayDecoder(this.serialNumber);
   }

   public String getHexModulus() {
      // Hex of sequence.signAlgor, the same bytes getHashOidName matches against CipherTags.
      return HexCodec.toLowerHexSpaced(this.sequence.signAlgor);
   }

   public String getHashOidName() throws CryptoException {
      // Tries the CipherTags markers in a fixed order and returns the decoded string paired with
      // the first marker that compareBytes reports as equal (0). When none match, the final branch
      // falls back to decodeText, so an unrecognised algorithm still yields a string rather than
      // null.
      DerCodec codec = new DerCodec();
      byte[] oid = this.sequence.signAlgor;
      if (codec.compareBytes(oid, CipherTags.markerVa) == 0) {
         return new String(TlvPacket.decodeString(""));
      } else if (codec.compareBytes(oid, CipherTags.markerJa) == 0) {
         return new String(this.decodeText(""));
      } else if (codec.compareBytes(oid, CipherTags.markerE) == 0) {
         return new String(TlvPacket.decodeString(""));
      } else if (codec.compareBytes(oid, CipherTags.markerD) == 0) {
         return new String(this.decodeText(""));
      } else if (codec.compareBytes(oid, CipherTags.markerH) == 0) {
         return new String(TlvPacket.decodeString(""));
      } else if (codec.compareBytes(oid, CipherTags.markerT) == 0) {
         return new String(this.decodeText(""));
      } else if (codec.compareBytes(oid, CipherTags.markerV) == 0) {
         return new String(TlvPacket.decodeString(""));
      } else if (codec.compareBytes(oid, CipherTags.markerY) == 0) {
         return new String(this.decodeText(""));
      } else if (codec.compareBytes(oid, CipherTags.markerSa) == 0) {
         return new String(TlvPacket.decodeString(""));
      } else if (codec.compareBytes(oid, CipherTags.markerAa) == 0) {
         return new String(this.decodeText(""));
      } else if (codec.compareBytes(oid, CipherTags.markerU) == 0) {
         return new String(TlvPacket.decodeString(""));
      } else if (codec.compareBytes(oid, CipherTags.markerCa) == 0) {
         return new String(this.decodeText(""));
      } else if (codec.compareBytes(oid, CipherTags.markerHa) == 0) {
         return new String(TlvPacket.decodeString(""));
      } else if (codec.compareBytes(oid, CipherTags.markerG) == 0) {
         return new String(this.decodeText(""));
      } else {
         return codec.compareBytes(oid, CipherTags.markerW) == 0 ? new String(TlvPacket.decodeString("")) : new String(this.decodeText(""));
      }
   }

   public String getFirstText() throws UnsupportedEncodingException {
      return this.extractText(this.firstLength);
   }

   public String getSecondText() throws UnsupportedEncodingException {
      return this.extractText(this.secondLength);
   }

   public String extractText(EncodedLength lenInfo) throws UnsupportedEncodingException {
      // Returns mainSegment as text in the platform default charset; getFirstText and
      // getSecondText choose which EncodedLength is read.
      return new String(lenInfo.mainSegment);
   }

   public byte[] getFirstBlock() {
      return this.firstBlock;
   }

   public byte[] getSecondBlock() {
      return this.secondBlock;
   }

   public byte[] getWorkBuffer() {
      return this.rawBlock;
   }

   public byte[] getSignatureBytes() {
      return this.sequence.certSignature;
   }

   public byte[] getSignatureHash() {
      // Copies the last 20 bytes of the signature; a 256-byte signature gives bytes 236 to 255. A
      // signature shorter than 20 bytes makes arraycopy throw IndexOutOfBoundsException.
      byte[] sig = this.getSignatureBytes();
      byte[] hash = new byte[20];
      System.arraycopy(sig, sig.length - 20, hash, 0, 20);
      return hash;
   }
}
