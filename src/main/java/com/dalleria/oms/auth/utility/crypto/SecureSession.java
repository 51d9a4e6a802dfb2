/*
 * Runs one side of a record protocol built from RSA, HMAC-SHA1 and AES. The certificate, the
 * decrypted private-key bundle, a SHA-1 of the certificate and the initialized flag are static, so
 * every instance shares them. The peer id, session id, six traffic keys and sequence counters
 * belong to each instance. A server hello goes through handleHandshakeResponse, which answers with
 * either a certificate-carrying request or a client hello. The client hello derives the traffic
 * keys, and encryptRecord and decryptRecord need that to have happened first.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.onepass.motp.crypto.HmacSha1;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.auth.command2.AuthSigner;

import java.io.IOException;

public class SecureSession {

    static final String emptyLabel = "";
    static final String emptySuffix = "";
    /**
     * Read once at class load; the key comes from AppRegistration.decryptString, and the
     * two-argument constructor inserts the value into its paths.
     */
    static final String systemProperty = System.getProperty(AppRegistration.decryptString(""));

    /**
     * Static, so after one successful initialize every later instance skips loading files and
     * reuses the shared keys.
     */
    public static boolean initialized = false;
    /**
     * Static length of the random session id and derived key; setKeyLength changes it for all
     * instances.
     */
    public static int keyLength = 20;

    private static byte[] masterKey = null;
    private static byte[] macKey = null;
    private static DerKeyParser keyBundle = null;

    byte[] sessionId;
    byte[] cipherSuite;
    byte[] peerId;

    byte[] derivedKey = null;
    byte[] handshakeSecret = null;

    byte[] receiveMacKey = null;
    byte[] sendMacKey = null;
    byte[] readCipherKey = null;
    byte[] writeCipherKey = null;
    byte[] readIv = null;
    byte[] writeIv = null;

    int receivedSequence = 0;
    int sendSequence = 0;

    public DerCodec macComparator = new DerCodec();

    public SecureSession(String certPath, String privateKeyPath) throws IOException, CryptoException {
        // Both file paths become certPath followed by systemProperty, and the second argument is
        // passed on as the password.
        this(certPath + systemProperty + "", certPath + systemProperty + "", privateKeyPath);
    }

    public SecureSession(String certPath, String privateKeyPath, String password) throws IOException, CryptoException {
        initialize(certPath, privateKeyPath, password);
    }

    /**
     * The flag is set only at the end, so if decryption or parsing throws, a later call runs again
     * from the start. masterKey may already hold the new file by then.
     */
    public void initialize(String certPath, String privateKeyPath, String password) throws IOException, CryptoException {
        if (initialized) {
            return;
        }

        masterKey = CryptoByteUtils.readFile(certPath);
        byte[] encryptedKey = CryptoByteUtils.readFile(privateKeyPath);
        PasswordPolicy policy = new PasswordPolicy();
        byte[] decryptedKey = policy.decryptText(encryptedKey, password);

        if (decryptedKey == null) {
            throw new CryptoException(AuthSigner.decryptString(""));
        }

        setKeyBundle(decryptedKey);
        macKey = sha1Digest(masterKey);
        initialized = true;
    }

    public void setKeyBundle(byte[] keyData) throws CryptoException {
        keyBundle = new DerKeyParser(keyData);
    }

    /**
     * Builds the RSA public key from the loaded certificate and keeps a fresh keyLength-byte
     * random secret in derivedKey. It returns that secret encrypted under the public key.
     */
    public byte[] deriveSessionKey() throws CryptoException {
        CertificateInfo certInfo = new CertificateInfo(masterKey);
        IntArrayDecoder publicKey = certInfo.toPublicKey();
        RsaCipher rsa = new RsaCipher();

        derivedKey = new RandomBytes().generate(keyLength);

        return rsa.publicEncrypt(publicKey, derivedKey);
    }

    public byte[] sha1Digest(byte[] data) {
        Sha1Digest sha1 = new Sha1Digest();
        byte[] digest = new byte[20];
        sha1.updateBytes(data, 0, data.length);
        sha1.finishInto(digest, 0);
        return digest;
    }

    public byte[] hmacSha1(byte[] key, byte[] data) {
        HmacSha1 hmac = new HmacSha1(key);
        hmac.update(data);
        return hmac.doFinal();
    }

    // output length is requiredBytes rounded up to a multiple of 20
    public byte[] expandKeyMaterial(int requiredBytes, byte[] key, byte[] seed) {
        // part is the chained value A: it starts as HMAC(key, seed), each 20-byte output block is
        // HMAC(key, A || seed), and A is then rehashed as HMAC(key, A).
        byte[] part = hmacSha1(key, seed);
        // For 104 bytes the remainder is 20 - 4 = 16, giving 120 bytes, or six blocks; for 40 it
        // is 20, which counts as 0, so 40 bytes are produced.
        int remainder = 20 - (requiredBytes % 20);
        int blocks = remainder == 20 ? 0 : remainder;
        int totalLength = requiredBytes + blocks;
        byte[] out = new byte[totalLength];

        int pos = 0;
        byte[] temp = new byte[20 + seed.length];

        while (true) {
            System.arraycopy(part, 0, temp, 0, 20);
            System.arraycopy(seed, 0, temp, 20, seed.length);
            byte[] hmac = hmacSha1(key, temp);
            int current = pos + 20;
            System.arraycopy(hmac, 0, out, pos, 20);

            if (totalLength <= current) {
                break;
            }

            part = hmacSha1(key, part);
            pos = current;
        }

        return out;
    }

    public byte[] handleHandshakeResponse(byte[] response) throws IOException, CryptoException {
        int result = parseServerHello(response);
        // -100 means the server's 20-byte check value differed from the certificate digest, so the
        // certificate is sent instead of a client hello.
        return result == -100 ? buildSessionRequest() : buildClientHello(response);
    }

    /**
     * Base64 wraps the handshake step: decodes the incoming text, runs handleHandshakeResponse on
     * it and encodes the reply.
     */
    public String decryptString(String encryptedText) throws IOException, CryptoException {
        byte[] raw = Base64Util.decodeString(encryptedText);
        byte[] result = handleHandshakeResponse(raw);
        return new String(Base64Util.encode(result));
    }

    /**
     * Checks a fixed header, copies the peer id and the one allowed cipher suite 1,33,0, then
     * compares the next 20 bytes with macKey. On a match it RSA-decrypts the key that follows into
     * derivedKey and returns 1.
     */
    public int parseServerHello(byte[] buffer) throws IOException, CryptoException {
        if (buffer == null) {
            throw new CryptoException(AppRegistration.decryptString(""));
        }

        if (buffer[0] != 1) {
            throw new CryptoException(AuthSigner.decryptString("") + buffer[0]);
        }

        if (buffer[1] != 2) {
            throw new CryptoException(AppRegistration.decryptString("") + buffer[1]);
        }

        // Big-endian length from bytes 3 and 4; it must be 1 to 1024.
        int length = ((buffer[3] & 0xFF) << 8) | (buffer[4] & 0xFF);
        if (length <= 0 || length > 1024) {
            throw new CryptoException(AuthSigner.decryptString("") + length);
        }

        if (buffer[5] != 2) {
            throw new CryptoException(AppRegistration.decryptString("") + buffer[5]);
        }

        // With an id length of 16, the id fills bytes 8 to 23, the cipher count is at 24, the
        // suite at 25 to 27, the check value at 28 to 47 and the key length at 48.
        int idLength = buffer[7] & 0xFF;
        peerId = new byte[idLength];

        if (idLength > 32) {
            throw new CryptoException(AuthSigner.decryptString("") + idLength);
        }

        System.arraycopy(buffer, 8, peerId, 0, idLength);

        int cipherCount = buffer[8 + idLength] & 0xFF;
        int offset = 9 + idLength;

        if (cipherCount != 1) {
            throw new CryptoException(AppRegistration.decryptString("") + cipherCount);
        }

        if (buffer[offset] != 1 || buffer[offset + 1] != 33 || buffer[offset + 2] != 0) {
            throw new CryptoException(AuthSigner.decryptString(""));
        }

        cipherSuite = new byte[3];
        cipherSuite[0] = buffer[offset];
        cipherSuite[1] = buffer[offset + 1];
        cipherSuite[2] = buffer[offset + 2];

        int hmacOffset = offset + 3;
        int resultCheck = macComparator.compareRange(macKey, 0, buffer, hmacOffset, 20);

        if (resultCheck != 0) {
            return -100;
        }

        // This local keyLength is the length of the encrypted key and shadows the static field.
        int keyLength = buffer[offset + 23] & 0xFF;
        byte[] keyData = new byte[keyLength];
        System.arraycopy(buffer, offset + 24, keyData, 0, keyLength);

        RsaCipher rsa = new RsaCipher();
        derivedKey = rsa.privateDecrypt(keyBundle, keyData);

        return 1;
    }

    /**
     * Lays out the hello body as type bytes 2,0, the length-prefixed peer id, a length-prefixed
     * new random session id, the cipher suite and a 20-byte nonce. It then derives the traffic
     * keys and appends a MAC over the transcript.
     */
    public byte[] buildClientHello(byte[] serverInfo) throws IOException, CryptoException {
        byte[] buffer = new byte[200];
        byte[] nonce;
        int size = 0;

        buffer[size++] = 2;
        buffer[size++] = 0;

        buffer[size++] = (byte) peerId.length;
        System.arraycopy(peerId, 0, buffer, size, peerId.length);
        size += peerId.length;

        RandomBytes randomGen = new RandomBytes();
        sessionId = randomGen.generate(keyLength);

        buffer[size++] = (byte) keyLength;
        System.arraycopy(sessionId, 0, buffer, size, keyLength);
        size += keyLength;

        System.arraycopy(cipherSuite, 0, buffer, size, 3);
        size += 3;

        nonce = randomGen.generate(20);
        System.arraycopy(nonce, 0, buffer, size, 20);
        size += 20;

        // Seed shared by key derivation: peer id and session id, each prefixed by its length,
        // followed by the nonce.
        byte[] sessionKeyData = new byte[1 + peerId.length + 1 + sessionId.length + 20];
        int idx = 0;

        sessionKeyData[idx++] = (byte) peerId.length;
        System.arraycopy(peerId, 0, sessionKeyData, idx, peerId.length);
        idx += peerId.length;

        sessionKeyData[idx++] = (byte) sessionId.length;
        System.arraycopy(sessionId, 0, sessionKeyData, idx, sessionId.length);
        idx += sessionId.length;

        System.arraycopy(nonce, 0, sessionKeyData, idx, 20);
        idx += 20;

        // 104 bytes: two 20-byte MAC keys, two 16-byte cipher keys and two 16-byte IVs
        byte[] mac = hmacSha1(derivedKey, sessionKeyData);
        // The HMAC under derivedKey serves as the expansion key. Only the first 104 of the 120
        // expanded bytes are sliced into keys.
        byte[] sessionKey = expandKeyMaterial(104, mac, sessionKeyData);

        receiveMacKey = new byte[20];
        sendMacKey = new byte[20];
        readCipherKey = new byte[16];
        writeCipherKey = new byte[16];
        readIv = new byte[16];
        writeIv = new byte[16];

        System.arraycopy(sessionKey, 0, receiveMacKey, 0, 20);
        System.arraycopy(sessionKey, 20, sendMacKey, 0, 20);
        System.arraycopy(sessionKey, 40, readCipherKey, 0, 16);
        System.arraycopy(sessionKey, 56, writeCipherKey, 0, 16);
        System.arraycopy(sessionKey, 72, readIv, 0, 16);
        System.arraycopy(sessionKey, 88, writeIv, 0, 16);

        // Each new handshake restarts both counters, so the first record sent and received carries
        // sequence 1.
        receivedSequence = 0;
        sendSequence = 0;

        // The transcript is the server message without its 5-byte header followed by the hello
        // body. It is hashed with SHA-1 and then authenticated with sendMacKey.
        byte[] tempBuffer = new byte[serverInfo.length - 5 + size];
        System.arraycopy(serverInfo, 5, tempBuffer, 0, serverInfo.length - 5);
        System.arraycopy(buffer, 0, tempBuffer, serverInfo.length - 5, size);

        byte[] sha1 = sha1Digest(tempBuffer);
        byte[] hmac = hmacSha1(sendMacKey, sha1);

        int payloadLength = size + 20;
        System.arraycopy(hmac, 0, buffer, size, 20);

        // 48 + (size - 23) equals 5 + payloadLength. With a 16-byte peer id and keyLength 20, size
        // is 63, the payload 83 and the result 88 bytes.
        byte[] result = new byte[48 + (size - 23)];
        result[0] = 2;
        result[1] = 2;
        result[2] = 0;
        result[3] = (byte) ((payloadLength >> 8) & 0xFF);
        result[4] = (byte) (payloadLength & 0xFF);

        System.arraycopy(buffer, 0, result, 5, payloadLength);

        return result;
    }

    /**
     * Body is the length-prefixed peer id, a 1, a 16-bit certificate length and the certificate.
     * Header type 10 and the body length are filled in afterwards.
     */
    private byte[] buildSessionRequest() {
        byte[] payload = new byte[9 + peerId.length + masterKey.length];
        int offset = 5;

        payload[offset++] = (byte) peerId.length;
        System.arraycopy(peerId, 0, payload, offset, peerId.length);
        offset += peerId.length;

        payload[offset++] = 1;
        payload[offset++] = (byte) ((masterKey.length >> 8) & 0xFF);
        payload[offset++] = (byte) (masterKey.length & 0xFF);

        System.arraycopy(masterKey, 0, payload, offset, masterKey.length);
        offset += masterKey.length;

        payload[0] = 10;
        payload[1] = 2;
        payload[2] = 0;

        int length = (offset - 5) & 0xFFFF;
        payload[3] = (byte) ((length >>> 8) & 0xFF);
        payload[4] = (byte) (length & 0xFF);

        return payload;
    }

    /**
     * Plaintext must be 1 to 32767 bytes. The inner block is a 4-byte sequence, a 2-byte length,
     * the data and padding, AES-encrypted with the write key and IV. The outer record adds a
     * header, the session id and an HMAC under sendMacKey.
     */
    public byte[] encryptRecord(byte[] plaintext) throws IOException, CryptoException {
        if (plaintext == null || plaintext.length == 0) {
            throw new CryptoException(AppRegistration.decryptString(""));
        }

        if (plaintext.length >= 32768) {
            throw new CryptoException(AuthSigner.decryptString(""));
        }

        // Padding is 1 to 16, never 0, and each pad byte holds the count. For 5 bytes, (6 + 5) %
        // 16 = 11 gives 5 pad bytes and a 16-byte block; for 10 bytes the remainder is 0, so 16
        // pad bytes give 32.
        int padding = (16 - (6 + plaintext.length) % 16);
        int totalLength = 6 + plaintext.length + padding;
        byte[] buffer = new byte[totalLength];

        // Incremented before use, so sequences start at 1, which passes decryptRecord's rule that
        // a sequence must exceed the last one received.
        sendSequence++;
        int seq = sendSequence;

        buffer[0] = (byte) ((seq >> 24) & 0xFF);
        buffer[1] = (byte) ((seq >> 16) & 0xFF);
        buffer[2] = (byte) ((seq >> 8) & 0xFF);
        buffer[3] = (byte) (seq & 0xFF);

        buffer[4] = (byte) ((plaintext.length >> 8) & 0xFF);
        buffer[5] = (byte) (plaintext.length & 0xFF);
        System.arraycopy(plaintext, 0, buffer, 6, plaintext.length);

        for (int i = 0; i < padding; i++) {
            buffer[6 + plaintext.length + i] = (byte) padding;
        }

        AesCipher aes = new AesCipher();
        byte[] encrypted = aes.encrypt(buffer, writeIv, writeCipherKey);

        byte[] result = new byte[8 + sessionId.length + encrypted.length + 20];
        int offset = 5;

        result[offset++] = (byte) sessionId.length;
        int len = sessionId.length;
        System.arraycopy(sessionId, 0, result, offset, len);
        offset += len;

        result[offset++] = (byte) ((encrypted.length >> 8) & 0xFF);
        result[offset++] = (byte) ((encrypted.length & 0xFF));

        System.arraycopy(encrypted, 0, result, offset, encrypted.length);
        offset += encrypted.length;

        int macOffset = offset;
        // The MAC input is everything after the header up to the end of the ciphertext: 1 + len +
        // 2 + encrypted.length bytes.
        byte[] macInput = new byte[3 + len + encrypted.length];

        System.arraycopy(result, 5, macInput, 0, macInput.length);
        byte[] hmac = hmacSha1(sendMacKey, macInput);

        System.arraycopy(hmac, 0, result, macOffset, 20);

        result[0] = 3;
        result[1] = 2;
        result[2] = 0;

        // Addition binds before &, so the whole sum is masked. It equals 3 + len +
        // encrypted.length + 20, the bytes after the header.
        int length = 23 + len + encrypted.length & 0xFFFF;
        result[3] = (byte) ((length >> 8) & 0xFF);
        result[4] = (byte) (length & 0xFF);

        return result;
    }

    public String encryptRecordToString(byte[] plaintext) throws IOException, CryptoException {
        byte[] encrypted = encryptRecord(plaintext);
        return new String(Base64Util.encode(encrypted));
    }

    public byte[] decryptRecordFromString(String encoded) throws IOException, CryptoException {
        byte[] raw = Base64Util.decodeString(encoded);
        return decryptRecord(raw);
    }

    /**
     * Checks the record type and that the declared length covers exactly the rest of the array. It
     * then matches the session id, verifies the MAC under receiveMacKey and decrypts with the read
     * key and IV.
     */
    public byte[] decryptRecord(byte[] data) throws IOException, CryptoException {
        if (data == null || data.length == 0) {
            throw new CryptoException(AuthSigner.decryptString(""));
        }

        if (data[0] != 3) {
            throw new CryptoException(AppRegistration.decryptString(""));
        }

        if (data[1] != 2) {
            throw new CryptoException(AuthSigner.decryptString(""));
        }

        int payloadLength = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
        if ((payloadLength + 5) != data.length) {
            throw new CryptoException(AppRegistration.decryptString(""));
        }

        int offset = 5;
        int sessionLength = data[offset++];
        int sessionLenCheck = sessionId.length;

        if (sessionLenCheck != sessionLength) {
            throw new CryptoException(AuthSigner.decryptString(""));
        }

        for (int i = 0; i < sessionLength; i++) {
            if (data[offset + i] != sessionId[i]) {
                throw new CryptoException(AppRegistration.decryptString(""));
            }
        }

        offset += sessionLength;
        int hmacPayloadLen = payloadLength - 20;
        byte[] hmacInput = new byte[hmacPayloadLen];
        System.arraycopy(data, 5, hmacInput, 0, hmacPayloadLen);

        // the MAC occupies the last 20 bytes of the record
        byte[] mac = hmacSha1(receiveMacKey, hmacInput);
        int diff = 0;

        for (int i = 0; i < 20; i++) {
            // Since data.length is payloadLength + 5, payloadLength - 15 is data.length - 20; all
            // 20 bytes are compared before the result is used.
            if (mac[i] != data[payloadLength - 15 + i]) {
                diff = 1;
            }
        }

        if (diff != 0) {
            throw new CryptoException(AuthSigner.decryptString(""));
        }

        int length = ((data[offset] & 0xFF) << 8) | data[offset + 1] & 0xFF;
        offset += 2;

        byte[] encryptedData = new byte[length];
        System.arraycopy(data, offset, encryptedData, 0, encryptedData.length);

        AesCipher aes = new AesCipher();
        byte[] decrypted = aes.decrypt(encryptedData, readIv, readCipherKey);

        // The last byte is the pad count, so values above 16 are rejected.
        if (decrypted[decrypted.length - 1] > 16) {
            throw new CryptoException(AppRegistration.decryptString("") + decrypted[decrypted.length - 1]);
        }

        int sequence = 0;
        for (int i = 0; i < 4; i++) {
            sequence <<= 8;
            sequence |= decrypted[i] & 0xFF;
        }

        // Sequences must strictly increase, so a repeated or older record is refused even with a
        // valid MAC.
        if (sequence <= receivedSequence) {
            throw new CryptoException(AuthSigner.decryptString(""));
        }

        receivedSequence = sequence;
        // The inner length field, not the pad count, decides how many bytes after the 6-byte
        // prefix are returned.
        int recordLength = ((decrypted[4] & 0xFF) << 8) | (decrypted[5] & 0xFF);

        byte[] record = new byte[recordLength];
        System.arraycopy(decrypted, 6, record, 0, recordLength);

        return record;
    }

    /**
     * Writes the static field, so the session id size changes for every instance from its next
     * client hello.
     */
    public void setKeyLength(int length) {
        keyLength = length;
    }

    public int getKeyLength() {
        return keyLength;
    }
}
