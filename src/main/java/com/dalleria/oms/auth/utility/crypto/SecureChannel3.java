/*
 * Runs the client side of a multi-step exchange over the SecureChannel record layer, which wraps
 * every message in both directions. Most outgoing messages start with a 21-byte device header: one
 * carrier byte, then a 20-byte phone number padded with spaces. parseResponse or parseKeyBlock
 * stores a server public key; buildPayload or buildSecondaryPayload then encrypts a fresh 48-byte
 * nonce under that key, and deriveKeys turns the same nonce into the AES IV, AES key and HMAC key.
 * verifyMac, parseMessage, parseResponseBody, buildSignedRequest and buildAuthRequest all use
 * those derived keys, so a payload must be built first on the same instance. Parsed values live in
 * shared fields read by later build methods.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;

import com.priretec.fido.tlv.TlvPacket;

import java.io.IOException;

public class SecureChannel3 {
    /**
     * Twenty bytes serves as the size of each SHA-1 step in deriveKeys, the HMAC key, the padded
     * device id and each key id.
     */
    private static final int digestLength = 20;
    /**
     * Size in bytes of each key value read by parseKeyMaterial for message types 4 and 20.
     */
    private static final int keyLength = 32;
    private static final String emptyText = "";
    /**
     * Set by verifyMac from the decrypted reply; it is the first length-prefixed field covered by
     * the MAC.
     */
    byte[] sessionId;
    byte[] trailer;
    /**
     * Raw block that follows the public key in a parsed reply: a 2-byte entry count, one skipped
     * byte, then ';'-separated text. It keeps its old value when a reply carries a zero length.
     */
    private byte[] certificateBlock;
    /**
     * Key bytes taken from the reply. buildPayload and buildSecondaryPayload use them both to
     * choose the 128 or 256 byte output size and as input to nativeEmeEncrypt.
     */
    private byte[] publicKey;
    /**
     * Length of publicKey, read from bytes 1 and 2 of the reply.
     */
    private int headerLength;
    protected int entryCount;
    /**
     * First byte of a parsed reply. A value of 1 makes buildSignedRequest call
     * PinEncryptor.encrypt; any other value calls encryptAlternative.
     */
    protected byte mode;
    /**
     * Last byte of the plaintext reply in parseResponse; values 2 to 7 stop parsing with an error
     * code.
     */
    private byte statusCode;

    /**
     * Set from byte 0 of the plaintext in parseMessage or parseResponseBody. It selects both the
     * layout read by parseKeyMaterial and the encryption branch in buildSignedRequest.
     */
    protected byte messageType;
    protected byte[] payload;

    /**
     * Per-entry 20-byte ids and matching 32-byte values, filled for message types 4 and 20;
     * buildSignedRequest uses the ids when keyLen is 128 and the values otherwise.
     */
    protected byte[][] keyIds;
    protected byte[][] keyValues;
    protected int keyCount;

    protected byte[][] certificates;
    protected byte[][] entries;
    protected byte[] extraData;

    /**
     * Record layer that every build method passes its result through and every parse method
     * decrypts with first.
     */
    private SecureChannel cipher;

    private String deviceId;

    /**
     * Zero-filled until deriveKeys overwrites them, so AES or HMAC work done before a payload is
     * built uses all-zero arrays.
     */
    private byte[] cipherIv;
    private byte[] cipherKey;
    private byte[] macKey;

    /**
     * Only buildSignedRequest changes this, setting -102 when it returns null after an exception;
     * nothing resets it back to 0.
     */
    protected int errorCode;

    /**
     * Sets up DeviceInfo2 from the device's telephony state, which later supplies the carrier byte
     * and phone number for every header.
     */
    public SecureChannel3(Context context) {
        this.errorCode = 0;
        this.cipherIv = new byte[16];
        this.cipherKey = new byte[16];
        this.macKey = new byte[digestLength];
        this.cipher = new SecureChannel();
        DeviceInfo2.initFromTelephony(context);
    }

    /**
     * Same as the telephony constructor, but DeviceInfo2 is given the phone number directly.
     */
    public SecureChannel3(String phoneNumber, Context context) {
        this.errorCode = 0;
        this.cipherIv = new byte[16];
        this.cipherKey = new byte[16];
        this.macKey = new byte[digestLength];
        this.cipher = new SecureChannel();
        DeviceInfo2.initWithNumber(phoneNumber, context);
    }

    /**
     * Leaves DeviceInfo2 untouched, so headers use whatever carrier and number it reports when
     * each message is built.
     */
    public SecureChannel3() {
        this.errorCode = 0;
        this.cipherIv = new byte[16];
        this.cipherKey = new byte[16];
        this.macKey = new byte[digestLength];
        this.cipher = new SecureChannel();
    }

    protected byte[] encryptData(byte[] data) throws IOException, CryptoException {
        return this.cipher.encryptRecord(data);
    }

    protected byte[] decryptData(byte[] data) throws IOException, CryptoException {
        return this.cipher.decryptRecord(data);
    }

    /**
     * The opening record comes from buildClientHello alone and carries no device header.
     */
    protected byte[] buildRequest() throws IOException, CryptoException {
        return this.cipher.buildClientHello();
    }

    /**
     * Returns processServerRecord's result unchanged; this class gives the value no meaning of its
     * own.
     */
    protected int checkStatus(byte[] data) throws IOException, CryptoException {
        return this.cipher.processServerRecord(data);
    }

    /**
     * Returns the 21-byte header followed by five zero bytes (26 in all) and, unlike the other
     * builders, does not pass it through the record layer.
     */
    protected byte[] buildHeader() throws IOException, CryptoException {
        byte[] head = buildDeviceHeader();
        byte[] result = new byte[head.length + 5];
        System.arraycopy(head, 0, result, 0, head.length);
        return result;
    }

    protected byte[] encryptHeader() throws IOException, CryptoException {
        byte[] head = buildDeviceHeader();
        return this.cipher.encryptRecord(head);
    }

    /**
     * Frames an optional text as header, 2-byte big-endian byte count, then the text bytes, and
     * encrypts the whole record.
     */
    protected byte[] buildTextRequest(String text) throws IOException, CryptoException {
        byte[] head = buildDeviceHeader();
        if (text != null) {
            // String.getBytes uses the platform default charset, so the byte count can exceed the
            // character count.
            byte[] safeText = text.getBytes();
            DebugLog.log(TlvPacket.decode("") + text);
            DebugLog.log(CryptoException.decode("") + head.length);

            // 23 is the 21-byte header plus the 2-byte length. For "abc" the buffer is 26 bytes
            // and bytes 21 and 22 hold 0 and 3.
            int length = safeText.length + 23;
            byte[] result = new byte[length];

            System.arraycopy(head, 0, result, 0, head.length);
            // Only the low 16 bits of the length are stored; a 70000-byte text would be announced
            // as 4464 bytes.
            result[head.length] = (byte) ((safeText.length >> 8) & 255);
            result[head.length + 1] = (byte) (safeText.length & 255);
            System.arraycopy(safeText, 0, result, head.length + 2, safeText.length);
            DebugLog.log(TlvPacket.decode("") + safeText.length);
            DebugLog.log(CryptoException.decode("") + length);

            return this.cipher.encryptRecord(result);
        }

        DebugLog.log(TlvPacket.decode("") + text);
        DebugLog.log(CryptoException.decode("") + head.length);

        // A null text still produces a full 23-byte record whose length field is zero.
        byte[] result = new byte[23];

        System.arraycopy(head, 0, result, 0, head.length);
        result[head.length] = 0;
        result[head.length + 1] = 0;

        return this.cipher.encryptRecord(result);
    }

    /**
     * Reads a reply laid out as mode byte, 2-byte key length, key, 2-byte block length, block, and
     * trailing status byte. It returns 0 on success or a negative code for status 2 to 7.
     */
    protected int parseResponse(byte[] data) throws IOException, CryptoException, Exception {
        byte[] plain = this.cipher.decryptRecord(data);
        DebugLog.logWithTag(TlvPacket.decode(""), plain);
        DebugLog.log(CryptoException.decode("") + (plain.length - 1));
        DebugLog.log(TlvPacket.decode("") + plain.length);

        // The status check runs before any other field is read, so an error reply leaves mode,
        // publicKey and entries unchanged.
        this.statusCode = plain[plain.length - 1];
        DebugLog.log(CryptoException.decode("") + this.statusCode);

        // Codes follow -500 minus the status, except that status 4 gives -504 and no status gives
        // -503. Any status outside 2 to 7, including 0 and 1, continues to the normal parse.
        switch (this.statusCode) {
            case 2:
                DebugLog.log(TlvPacket.decode(""));
                return -501;
            case 3:
                DebugLog.log(CryptoException.decode(""));
                return -502;
            case 4:
                DebugLog.log(TlvPacket.decode(""));
                return -504;
            case 5:
                DebugLog.log(CryptoException.decode(""));
                return -505;
            case 6:
                DebugLog.log(TlvPacket.decode(""));
                return -506;
            case 7:
                DebugLog.log(CryptoException.decode(""));
                return -507;
        }

        this.mode = plain[0];
        DebugLog.log(TlvPacket.decode("") + this.mode);

        // Example: bytes 1 and 2 of 0x01 0x06 give a key length of 262.
        this.headerLength = ((plain[1] & 255) << 8) | (plain[2] & 255);
        DebugLog.log(CryptoException.decode("") + this.headerLength);

        this.publicKey = new byte[this.headerLength];
        System.arraycopy(plain, 3, this.publicKey, 0, this.headerLength);

        int pos = this.headerLength + 3;
        int certLenHigh = plain[pos] & 255;
        int certLenLow = plain[pos + 1] & 255;
        // After this increment pos + 1 points just past the 2-byte length. For a 262-byte key the
        // block starts at offset 267.
        pos++;
        int certLen = (certLenHigh << 8) | certLenLow;

        DebugLog.log(TlvPacket.decode("") + certLen);

        if (certLen != 0) {
            this.certificateBlock = new byte[certLen];
            System.arraycopy(plain, pos + 1, this.certificateBlock, 0, certLen);
        } else {
            DebugLog.log(CryptoException.decode(""));
        }

        if (certLen != 0) {
            // The first two block bytes are the big-endian entry count; the third byte is skipped
            // when certData is built below.
            this.entryCount = ((this.certificateBlock[0] & 255) << 8) | (this.certificateBlock[1] & 255);
            this.entries = new byte[this.entryCount][];

            byte[] certData = new byte[certLen - 3];
            System.arraycopy(this.certificateBlock, 3, certData, 0, certData.length);

            // each entry ends after its second ';'
            int start = 0;
            for (int idx = 0; idx < this.entryCount; idx++) {
                int end = start;
                for (int i = 0; i < 2; i++) {
                    // 59 is ASCII ';'. The scan has no end check, so a block with fewer separators
                    // than the count needs throws ArrayIndexOutOfBoundsException.
                    while (certData[end] != 59) {
                        end++;
                    }
                    end++;
                }
                // The minus one drops the entry's second ';' but keeps the first. With count 2 and
                // text "a;b;c;d;", the entries are "a;b" and "c;d".
                this.entries[idx] = new byte[end - start - 1];
                System.arraycopy(certData, start, this.entries[idx], 0, this.entries[idx].length);
                start = end;
            }
        } else {
            // With no block, entries keeps whatever array an earlier parse left, and only
            // entryCount shows there is nothing to read.
            this.entryCount = 0;
        }

        return 0;
    }

    /**
     * Parses the same layout as parseResponse but never looks at a trailing status byte and
     * returns nothing, so error replies are parsed as data.
     */
    protected void parseKeyBlock(byte[] data) throws IOException, CryptoException, Exception {
        byte[] plain = this.cipher.decryptRecord(data);
        DebugLog.logWithTag(TlvPacket.decode(""), plain);

        this.mode = plain[0];
        DebugLog.log(CryptoException.decode("") + plain);
        DebugLog.log(TlvPacket.decode("") + this.mode);

        this.headerLength = ((plain[1] & 255) << 8) | (plain[2] & 255);
        DebugLog.log(CryptoException.decode("") + this.headerLength);

        this.publicKey = new byte[this.headerLength];
        System.arraycopy(plain, 3, this.publicKey, 0, this.headerLength);

        int pos = this.headerLength + 3;
        int certLenHigh = plain[pos] & 255;
        int certLenLow = plain[pos + 1] & 255;
        pos++;
        int certLen = (certLenHigh << 8) | certLenLow;

        DebugLog.log(TlvPacket.decode("") + certLen);

        if (certLen != 0) {
            this.certificateBlock = new byte[certLen];
            System.arraycopy(plain, pos + 1, this.certificateBlock, 0, certLen);
        } else {
            DebugLog.log(CryptoException.decode(""));
        }

        if (certLen != 0) {
            this.entryCount = ((this.certificateBlock[0] & 255) << 8) | (this.certificateBlock[1] & 255);
            this.entries = new byte[this.entryCount][];

            byte[] certData = new byte[certLen - 3];
            System.arraycopy(this.certificateBlock, 3, certData, 0, certData.length);

            // each entry ends after its second ';'
            int start = 0;
            for (int idx = 0; idx < this.entryCount; idx++) {
                int end = start;
                for (int i = 0; i < 2; i++) {
                    while (certData[end] != 59) {
                        end++;
                    }
                    end++;
                }
                this.entries[idx] = new byte[end - start - 1];
                System.arraycopy(certData, start, this.entries[idx], 0, this.entries[idx].length);
                start = end;
            }
        } else {
            this.entryCount = 0;
        }
    }

    /**
     * Starts the key exchange. A random 48-byte nonce is first turned into the session keys by
     * deriveKeys, then encrypted under the stored public key. The message is header, tag byte 89,
     * 2-byte output length, encrypted nonce, 1-byte length and the AES-encrypted padded device id.
     */
    protected byte[] buildPayload() throws IOException, CryptoException {
        byte[] head = buildDeviceHeader();
        byte[] nonce = new RandomBytes().generate(48);
        deriveKeys(nonce);

        IntArrayDecoder decoder = new IntArrayDecoder(this.publicKey);
        // zLength comes from decoding publicKey; above 33 the output buffer is 256 bytes,
        // otherwise 128.
        int keyLen = decoder.zLength > 33 ? 256 : 128;

        byte[] encrypted = new byte[keyLen];

        // A non-zero return is only logged, and the message is built from whatever the buffer
        // holds.
        if (KSNative.nativeEmeEncrypt(encrypted, this.publicKey, this.publicKey.length, nonce, nonce.length) != 0) {
            DebugLog.logError(TlvPacket.decode(""));
        }

        byte[] deviceIdBytes = getPaddedDeviceId();
        byte[] encDevice = encryptAes(deviceIdBytes);

        // 22 + 3 accounts for the 21-byte header, tag, 2 length bytes and 1 device length byte.
        // With keyLen 128 and the 20-byte id padded to 32, the total is 185.
        int totalLen = 22 + encrypted.length + encDevice.length + 3;
        byte[] payload = new byte[totalLen];

        int pos = 0;
        System.arraycopy(head, 0, payload, pos, head.length);
        pos += head.length;

        payload[pos++] = 89;
        payload[pos++] = (byte) ((keyLen >> 8) & 255);
        payload[pos++] = (byte) (keyLen & 255);

        System.arraycopy(encrypted, 0, payload, pos, keyLen);
        pos += keyLen;

        // The device ciphertext length must fit in one byte; 32 bytes is stored as 32.
        payload[pos++] = (byte) encDevice.length;
        System.arraycopy(encDevice, 0, payload, pos, encDevice.length);

        return this.cipher.encryptRecord(payload);
    }

    /**
     * Only checks for an empty input: 0 if empty, -1 otherwise. Nothing is decrypted.
     */
    public int checkEmpty(byte[] data) throws IOException, CryptoException {
        if (data.length == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Identical to buildPayload except for tag byte 78, and it also replaces the session keys with
     * ones derived from a new nonce.
     */
    protected byte[] buildSecondaryPayload() throws IOException, CryptoException {
        byte[] head = buildDeviceHeader();

        byte[] nonce = new RandomBytes().generate(48);
        deriveKeys(nonce);

        IntArrayDecoder decoder = new IntArrayDecoder(this.publicKey);
        int keyLen = decoder.zLength > 33 ? 256 : 128;

        byte[] encrypted = new byte[keyLen];

        if (KSNative.nativeEmeEncrypt(encrypted, this.publicKey, this.publicKey.length, nonce, nonce.length) != 0) {
            DebugLog.logError(CryptoException.decode(""));
        }

        byte[] deviceIdBytes = getPaddedDeviceId();
        byte[] encDevice = encryptAes(deviceIdBytes);

        int totalLen = 22 + encrypted.length + encDevice.length + 3;
        byte[] payload = new byte[totalLen];

        int pos = 0;
        System.arraycopy(head, 0, payload, pos, head.length);
        pos += head.length;

        payload[pos++] = 78;
        payload[pos++] = (byte) ((keyLen >> 8) & 255);
        payload[pos++] = (byte) (keyLen & 255);

        System.arraycopy(encrypted, 0, payload, pos, keyLen);
        pos += keyLen;

        payload[pos++] = (byte) encDevice.length;
        System.arraycopy(encDevice, 0, payload, pos, encDevice.length);

        return this.cipher.encryptRecord(payload);
    }

    /**
     * Reads 2 ignored bytes and then an AES body: 2-byte session length, session id, 2-byte
     * trailer length, trailer, 1-byte MAC length, MAC. It returns 0 when the HMAC matches and -105
     * otherwise.
     */
    protected int verifyMac(byte[] data) throws IOException, CryptoException, Exception {
        byte[] plain = this.cipher.decryptRecord(data);

        byte[] toDecrypt = new byte[plain.length - 2];
        System.arraycopy(plain, 2, toDecrypt, 0, plain.length - 2);
        // The AES padding is not stripped, but the reads below follow the embedded lengths and
        // never reach it.
        byte[] decrypted = decryptAes(toDecrypt);

        int sessionLen = ((decrypted[0] & 255) << 8) | (decrypted[1] & 255);
        int pos = 2;

        this.sessionId = new byte[sessionLen];
        System.arraycopy(decrypted, pos, this.sessionId, 0, sessionLen);
        pos += sessionLen;

        int trailerLen = ((decrypted[pos] & 255) << 8) | (decrypted[pos + 1] & 255);
        pos += 2;

        this.trailer = new byte[trailerLen];
        System.arraycopy(decrypted, pos, this.trailer, 0, trailerLen);
        pos += trailerLen;

        int macLen = decrypted[pos] & 255;
        byte[] mac = new byte[macLen];
        System.arraycopy(decrypted, pos + 1, mac, 0, macLen);

        // MAC covers both length-prefixed fields
        byte[] hmacInput = new byte[4 + this.sessionId.length + this.trailer.length];
        // Example: a 10-byte session id and 6-byte trailer give a 20-byte input covering offsets 0
        // to 19.
        System.arraycopy(decrypted, 0, hmacInput, 0, hmacInput.length);

        // Uses macKey from the last deriveKeys call, so buildPayload or buildSecondaryPayload must
        // have run on this instance.
        byte[] computed = this.cipher.hmac(this.macKey, hmacInput);

        if (!bytesEqual(mac, computed)) {
            return -105;
        }

        return 0;
    }

    protected byte[] buildSimpleRequest() throws IOException, CryptoException {
        byte[] head = buildDeviceHeader();
        return this.cipher.encryptRecord(head);
    }

    /**
     * Skips 3 leading plaintext bytes, AES-decrypts the rest with the derived keys, and uses
     * plaintext byte 0 as messageType.
     */
    protected void parseMessage(byte[] data) throws IOException, CryptoException {
        byte[] plain = this.cipher.decryptRecord(data);
        byte[] toDecrypt = new byte[plain.length - 3];

        DebugLog.logWithTag("", TlvPacket.decode("") + plain);
        System.arraycopy(plain, 3, toDecrypt, 0, plain.length - 3);

        byte[] decrypted = decryptAes(toDecrypt);
        // Masking and casting back leaves the signed byte as it was, so 0xFF becomes -1 and
        // matches case -1 in parseKeyMaterial.
        this.messageType = (byte) (plain[0] & 255);

        DebugLog.logWithTag("", CryptoException.decode("") + this.messageType);

        // Has to follow the messageType assignment, because parseKeyMaterial chooses its layout
        // from that field.
        parseKeyMaterial(decrypted);

        DebugLog.logWithTag("", TlvPacket.decode("") + decrypted);
    }

    /**
     * Reads a key file and a certificate file under path, encrypts with secret the material chosen
     * by messageType and mode, and decodes the private key with secret. It sends header, 2-byte
     * length and AES ciphertext of that body. It returns null on failure.
     */
    protected byte[] buildSignedRequest(String path, byte[] secret) throws IOException, CryptoException, Exception {
        byte[] head = buildDeviceHeader();
        byte[] keyFile = CryptoByteUtils.readFile(path + TlvPacket.decode(""));
        DebugLog.logWithTag(CryptoException.decode(""), keyFile);
        byte[] certFile = CryptoByteUtils.readFile(path + TlvPacket.decode(""));

        // As in buildPayload, a zLength above 33 selects 256 rather than 128, here taken from the
        // certificate's public key.
        int keyLen = new CertificateInfo(certFile).toPublicKey().zLength > 33 ? 256 : 128;

        byte[] encrypted;
        try {
            DebugLog.logWithTag(CryptoException.decode(""), TlvPacket.decode("") + this.messageType);
            DebugLog.logWithTag(CryptoException.decode(""), TlvPacket.decode("") + this.mode);

            switch (this.messageType) {
                case -1:
                    // Type -1 sends the key file's bytes unchanged, without PinEncryptor.
                    encrypted = new byte[keyFile.length];
                    System.arraycopy(keyFile, 0, encrypted, 0, keyFile.length);
                    break;
                case 1:
                case 2:
                case 3:
                    if (this.mode == 1) {
                        encrypted = PinEncryptor.encrypt(this.certificates[0], path, secret, keyLen, false);
                    } else {
                        encrypted = PinEncryptor.encryptAlternative(this.certificates[0], path, secret, keyLen, false);
                    }
                    break;
                // Type 4 uses the single id when keyLen is 128 and the single 32-byte value
                // otherwise, and passes true as the last flag.
                case 4:
                    if (this.mode == 1) {
                        encrypted = PinEncryptor.encrypt(keyLen == 128 ? this.keyIds[0] : this.keyValues[0], path, secret, keyLen, true);
                    } else {
                        encrypted = PinEncryptor.encryptAlternative(keyLen == 128 ? this.keyIds[0] : this.keyValues[0], path, secret, keyLen, true);
                    }
                    break;
                case 17:
                case 18:
                case 19: {
                    // Relies on keyCount and certificates set by a type 17, 18 or 19 parse. A
                    // leftover smaller array from another type would make the loop throw, which
                    // returns -102.
                    byte[][] parts = new byte[this.keyCount][];
                    int total = 0;
                    for (int idx = 0; idx < this.keyCount; idx++) {
                        if (this.mode == 1) {
                            parts[idx] = PinEncryptor.encrypt(this.certificates[idx], path, secret, keyLen, false);
                        } else {
                            parts[idx] = PinEncryptor.encryptAlternative(this.certificates[idx], path, secret, keyLen, false);
                        }
                        total += parts[idx].length + 2;
                    }
                    // Layout: 1-byte count, then 2-byte length and bytes for each part. Two
                    // 128-byte parts give total 260 and a 261-byte array.
                    encrypted = new byte[total + 1];
                    encrypted[0] = (byte) this.keyCount;
                    int pos = 1;
                    for (int idx = 0; idx < this.keyCount; idx++) {
                        encrypted[pos] = (byte) ((parts[idx].length >>> 8) & 255);
                        encrypted[pos + 1] = (byte) (parts[idx].length & 255);
                        pos += 2;
                        System.arraycopy(parts[idx], 0, encrypted, pos, parts[idx].length);
                        pos += parts[idx].length;
                    }
                    break;
                }
                case 20: {
                    byte[][] parts = new byte[this.keyCount][];
                    int total = 0;
                    for (int idx = 0; idx < this.keyCount; idx++) {
                        if (this.mode == 1) {
                            parts[idx] = PinEncryptor.encrypt(keyLen == 128 ? this.keyIds[idx] : this.keyValues[idx], path, secret, keyLen, true);
                        } else {
                            parts[idx] = PinEncryptor.encryptAlternative(keyLen == 128 ? this.keyIds[idx] : this.keyValues[idx], path, secret, keyLen, true);
                        }
                        total += parts[idx].length + 2;
                    }
                    encrypted = new byte[total + 1];
                    encrypted[0] = (byte) this.keyCount;
                    int pos = 1;
                    for (int idx = 0; idx < this.keyCount; idx++) {
                        encrypted[pos] = (byte) ((parts[idx].length >>> 8) & 255);
                        encrypted[pos + 1] = (byte) (parts[idx].length & 255);
                        pos += 2;
                        System.arraycopy(parts[idx], 0, encrypted, pos, parts[idx].length);
                        pos += parts[idx].length;
                    }
                    break;
                }
                // An unlisted type still goes on to decode the key and wipe the secret, then
                // returns null without setting errorCode.
                default:
                    encrypted = null;
                    break;
            }
        } catch (Exception e) {
            DebugLog.logWithTag(CryptoException.decode(""), TlvPacket.decode(""));
            this.errorCode = -102;
            return null;
        }

        PrivateKeyDecoder keyDecoder = new PrivateKeyDecoder();
        try {
            // The secret is decoded here and cleared afterwards, after every PinEncryptor call
            // that needed it.
            keyDecoder.decode(keyFile, secret);
            // wipe the secret once it has been used
            if (secret != null && secret.length > 0) {
                for (int i = 0; i < secret.length; i++) {
                    secret[i] = 0;
                }
            }
        } catch (Exception e) {
            DebugLog.logWithTag(CryptoException.decode(""), TlvPacket.decode(""));
            this.errorCode = -102;
            return null;
        }

        // Read before the null check so that the decode step above runs for every message type.
        byte[] keyBytes = keyDecoder.key.toBytes();
        if (encrypted == null) {
            return null;
        }

        // The 4 extra bytes are the two 2-byte lengths and the 1 is the key length, which only
        // keeps the low 8 bits.
        byte[] body = new byte[encrypted.length + 4 + certFile.length + 1 + keyBytes.length];
        body[0] = (byte) ((encrypted.length >>> 8) & 255);
        body[1] = (byte) (encrypted.length & 255);
        System.arraycopy(encrypted, 0, body, 2, encrypted.length);
        int pos = encrypted.length + 2;
        body[pos] = (byte) ((certFile.length >>> 8) & 255);
        body[pos + 1] = (byte) (certFile.length & 255);
        pos += 2;
        System.arraycopy(certFile, 0, body, pos, certFile.length);
        pos += certFile.length;
        body[pos] = (byte) (keyBytes.length & 255);
        System.arraycopy(keyBytes, 0, body, pos + 1, keyBytes.length);

        byte[] encBody = encryptAes(body);
        // 23 is again the 21-byte header plus the 2-byte length of the AES body.
        byte[] request = new byte[encBody.length + 23];
        System.arraycopy(head, 0, request, 0, head.length);
        request[head.length] = (byte) ((encBody.length >>> 8) & 255);
        request[head.length + 1] = (byte) (encBody.length & 255);
        System.arraycopy(encBody, 0, request, head.length + 2, encBody.length);

        return this.cipher.encryptRecord(request);
    }

    /**
     * Returns -101 when the first plaintext byte is 1 and 0 for any other value.
     */
    protected int checkReply(byte[] data) throws IOException, CryptoException {
        if (this.cipher.decryptRecord(data)[0] == 1) {
            return -101;
        }
        return 0;
    }

    /**
     * Same bytes as buildSimpleRequest and encryptHeader: just the encrypted 21-byte header.
     */
    protected byte[] buildFinishRequest() throws IOException, CryptoException, Exception {
        byte[] head = buildDeviceHeader();
        return this.cipher.encryptRecord(head);
    }

    /**
     * Stores the 2-byte-length-prefixed field at the start of the plaintext and always returns 0
     * unless the copy throws.
     */
    protected int parseExtraData(byte[] data) throws IOException, CryptoException, Exception {
        byte[] plain = this.cipher.decryptRecord(data);
        int len = ((plain[0] & 255) << 8) | (plain[1] & 255);
        this.extraData = new byte[len];
        System.arraycopy(plain, 2, this.extraData, 0, len);
        return 0;
    }

    /**
     * Sends one file found under path, AES-encrypted with the derived keys and framed as header,
     * 2-byte length and ciphertext.
     */
    protected byte[] buildAuthRequest(String path) throws IOException, CryptoException {
        byte[] head = buildDeviceHeader();

        byte[] fileData = CryptoByteUtils.readFile(path + CryptoException.decode(""));
        byte[] encrypted = encryptAes(fileData);

        int totalLen = encrypted.length + head.length + 2;
        byte[] payload = new byte[totalLen];

        System.arraycopy(head, 0, payload, 0, head.length);

        payload[head.length] = (byte) ((encrypted.length >> 8) & 255);
        payload[head.length + 1] = (byte) ((encrypted.length >> 0) & 255);
        System.arraycopy(encrypted, 0, payload, head.length + 2, encrypted.length);

        return this.cipher.encryptRecord(payload);
    }

    /**
     * Same steps as parseMessage, with less logging.
     */
    protected void parseResponseBody(byte[] data) throws IOException, CryptoException {
        byte[] plain = this.cipher.decryptRecord(data);

        byte[] toDecrypt = new byte[plain.length - 3];
        System.arraycopy(plain, 3, toDecrypt, 0, plain.length - 3);

        byte[] decrypted = decryptAes(toDecrypt);

        this.messageType = (byte) (plain[0] & 255);

        parseKeyMaterial(decrypted);

        DebugLog.logWithTag("", CryptoException.decode("") + decrypted);
    }

    /**
     * Hashes the seed with Sha1Digest and then hashes each result again, giving 60 bytes. Bytes 0
     * to 15 become the IV, 16 to 31 the AES key and 32 to 51 the MAC key; the last 8 are unused.
     * The return value is always 1 and callers ignore it.
     */
    private int deriveKeys(byte[] seed) {
        Sha1Digest sha = new Sha1Digest();
        byte[] h1 = sha.digest(seed);
        byte[] h2 = sha.digest(h1);
        byte[] h3 = sha.digest(h2);

        byte[] combined = new byte[digestLength * 3];
        System.arraycopy(h1, 0, combined, 0, digestLength);
        System.arraycopy(h2, 0, combined, digestLength, digestLength);
        System.arraycopy(h3, 0, combined, digestLength * 2, digestLength);

        System.arraycopy(combined, 0, this.cipherIv, 0, 16);
        System.arraycopy(combined, 16, this.cipherKey, 0, 16);
        System.arraycopy(combined, 32, this.macKey, 0, digestLength);

        return 1;
    }

    /**
     * Byte 0 is the carrier type and bytes 1 to 20 are the padded phone number, so the header is
     * always 21 bytes.
     */
    private byte[] buildDeviceHeader() {
        byte[] deviceIdPadded = getPaddedDeviceId();

        byte[] header = new byte[21];
        header[0] = DeviceInfo2.getCarrierType();

        System.arraycopy(deviceIdPadded, 0, header, 1, deviceIdPadded.length);

        return header;
    }

    /**
     * Also refreshes deviceId as a side effect. Only numbers of 10, 11 or 12 bytes are copied; any
     * other length, including empty, leaves all 20 bytes as spaces (32). "0123456789" becomes the
     * ten digits followed by ten spaces.
     */
    private byte[] getPaddedDeviceId() {
        this.deviceId = DeviceInfo2.getPhoneNumber();
        byte[] deviceBytes = this.deviceId.getBytes();

        byte[] padded = new byte[digestLength];
        for (int i = digestLength - 1; i >= 0; i--) {
            padded[i] = 32;
        }

        if (deviceBytes.length == 10) {
            System.arraycopy(deviceBytes, 0, padded, 0, 10);
        } else if (deviceBytes.length == 11) {
            System.arraycopy(deviceBytes, 0, padded, 0, 11);
        } else if (deviceBytes.length == 12) {
            System.arraycopy(deviceBytes, 0, padded, 0, 12);
        }

        return padded;
    }

    protected int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Always adds 1 to 16 padding bytes, each equal to the count, before encrypting with the
     * derived key and IV. 20 bytes get 12 bytes of value 12 (32 total); 32 bytes get a full extra
     * block of 16 (48 total). It returns null if AesCipher throws.
     */
    private byte[] encryptAes(byte[] data) {
        int padLen = 16 - data.length % 16;
        byte[] padded = new byte[data.length + padLen];

        System.arraycopy(data, 0, padded, 0, data.length);

        for (int i = 0; i < padLen; i++) {
            padded[data.length + i] = (byte) padLen;
        }

        try {
            AesCipher aes = new AesCipher();
            return aes.encrypt(padded, this.cipherKey, this.cipherIv);
        } catch (Exception e) {
            e.toString();
            return null;
        }
    }

    /**
     * Returns the plaintext with its padding still attached, so callers must rely on embedded
     * lengths. A last byte above 16 is only logged.
     */
    private byte[] decryptAes(byte[] data) {
        byte[] result = null;

        try {
            AesCipher aes = new AesCipher();
            result = aes.decrypt(data, this.cipherKey, this.cipherIv);
            if (result == null) {
                return null;
            }
        } catch (Exception e) {
            e.toString();
        }

        if (result[result.length - 1] > 16) {
            DebugLog.log(CryptoException.decode(""));
        }

        return result;
    }

    /**
     * Decodes the AES plaintext for the current messageType. Types -1, 1, 2 and 3 start with a
     * 2-byte-length certificate, and type 3 adds a 2-byte-length payload. Type 4 skips 2 bytes,
     * then reads an id, a value and a payload. Types 17 to 20 skip 2 bytes and read a 1-byte
     * count. Unlisted types change nothing.
     */
    private void parseKeyMaterial(byte[] data) {
        DebugLog.logWithTag("", TlvPacket.decode("") + data);
        int pos = 0;
        int len;

        switch (this.messageType) {
            case -1:
                this.certificates = new byte[1][];
                pos = 2;
                len = ((data[0] & 255) << 8) | (data[1] & 255);
                this.certificates[0] = new byte[len];
                System.arraycopy(data, pos, this.certificates[0], 0, len);
                DebugLog.logWithTag("", CryptoException.decode("") + this.certificates);
                break;
            case 1:
            case 2:
                this.certificates = new byte[1][];
                len = ((data[0] & 255) << 8) | (data[1] & 255);
                pos = 2;
                this.certificates[0] = new byte[len];
                System.arraycopy(data, pos, this.certificates[0], 0, len);
                DebugLog.logWithTag("", CryptoException.decode("") + this.certificates);
                break;
            case 3:
                this.certificates = new byte[1][];
                len = ((data[0] & 255) << 8) | (data[1] & 255);
                pos = 2;
                this.certificates[0] = new byte[len];
                System.arraycopy(data, pos, this.certificates[0], 0, len);
                DebugLog.logWithTag("", TlvPacket.decode("") + this.certificates);
                pos += len;
                len = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
                pos += 2;
                this.payload = new byte[len];
                System.arraycopy(data, pos, this.payload, 0, len);
                DebugLog.logWithTag("", CryptoException.decode("") + this.payload);
                break;
            case 4:
                this.keyIds = new byte[1][];
                this.keyValues = new byte[1][];
                this.keyIds[0] = new byte[digestLength];
                this.keyValues[0] = new byte[keyLength];
                pos = 2;
                System.arraycopy(data, pos, this.keyIds[0], 0, this.keyIds[0].length);
                pos += this.keyIds[0].length;
                System.arraycopy(data, pos, this.keyValues[0], 0, this.keyValues[0].length);
                DebugLog.logWithTag("", TlvPacket.decode("") + this.keyIds);
                DebugLog.logWithTag("", CryptoException.decode("") + this.keyValues);
                pos += this.keyValues[0].length;
                len = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
                pos += 2;
                this.payload = new byte[len];
                System.arraycopy(data, pos, this.payload, 0, len);
                DebugLog.logWithTag("", TlvPacket.decode("") + this.payload);
                break;
            case 17:
            case 18:
                pos = 2;
                // keyCount is only set by the list types, so after types -1 to 4 it keeps any
                // earlier count.
                this.keyCount = data[pos++] & 255;
                this.certificates = new byte[this.keyCount][];
                for (int idx = 0; idx < this.keyCount; idx++) {
                    len = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
                    pos += 2;
                    this.certificates[idx] = new byte[len];
                    System.arraycopy(data, pos, this.certificates[idx], 0, len);
                    pos += len;
                }

                DebugLog.logWithTag("", CryptoException.decode("") + this.certificates);
                break;
            case 19:
                pos = 2;
                this.keyCount = data[pos++] & 255;
                this.certificates = new byte[this.keyCount][];
                for (int idx = 0; idx < this.keyCount; idx++) {
                    len = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
                    pos += 2;
                    this.certificates[idx] = new byte[len];
                    System.arraycopy(data, pos, this.certificates[idx], 0, len);
                    pos += len;
                }

                DebugLog.logWithTag("", TlvPacket.decode("") + this.certificates);

                len = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
                pos += 2;
                this.payload = new byte[len];
                System.arraycopy(data, pos, this.payload, 0, len);
                DebugLog.logWithTag("", CryptoException.decode("") + this.payload);
                break;
            case 20:
                pos = 2;
                this.keyCount = data[pos++] & 255;
                this.keyIds = new byte[this.keyCount][];
                this.keyValues = new byte[this.keyCount][];
                // each entry: 2-byte prefix, 20-byte id, 32-byte value
                for (int idx = 0; idx < this.keyCount; idx++) {
                    this.keyIds[idx] = new byte[digestLength];
                    this.keyValues[idx] = new byte[keyLength];
                    System.arraycopy(data, pos + 2, this.keyIds[idx], 0, this.keyIds[idx].length);
                    System.arraycopy(data, pos + 22, this.keyValues[idx], 0, this.keyValues[idx].length);
                    // 54 is the entry size: 2 + 20 + 32. With 3 entries, the payload length is
                    // read at offset 3 + 162 = 165.
                    pos += 54;
                }

                DebugLog.logWithTag("", TlvPacket.decode("") + this.keyIds);
                DebugLog.logWithTag("", CryptoException.decode("") + this.keyValues);

                len = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
                pos += 2;
                this.payload = new byte[len];
                System.arraycopy(data, pos, this.payload, 0, len);
                DebugLog.logWithTag("", TlvPacket.decode("") + this.payload);
                break;
        }
    }

    /**
     * Compares lengths first, then bytes in order, and returns false at the first difference.
     */
    private boolean bytesEqual(byte[] a, byte[] b) {
        int len = a.length;
        if (len != b.length) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }
}
