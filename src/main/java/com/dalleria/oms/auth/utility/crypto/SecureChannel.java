/*
 * Runs a small handshake and then protects data in records with AES and an HMAC. buildClientHello
 * sends a random value, a digest of the server certificate and, when a certificate is held, the
 * RSA-encrypted premaster secret, and keeps the message body for the transcript.
 * processServerRecord handles two record types: a type 10 record supplies a certificate, and a
 * type 2 server hello supplies the session id, from which MAC keys, AES keys and IVs are derived
 * and the server's finished value is checked. encryptRecord and decryptRecord use that session id,
 * those keys and the two sequence counters, so a type 2 record must be processed before either is
 * called.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.onepass.motp.crypto.HmacSha1;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;

import java.io.IOException;

public class SecureChannel {

    /**
     * Set only by a type 2 record; encryptRecord and decryptRecord read its length, so they need
     * that record first.
     */
    byte[] sessionId;
    /**
     * Certificate bytes, either copied by the constructor or taken from a type 10 record; when
     * set, buildClientHello encrypts the premaster secret with its public key.
     */
    byte[] input = null;
    /**
     * SHA-1 of the certificate, or 20 zero bytes when none is held; it fills bytes 32 to 51 of the
     * hello.
     */
    byte[] digest = null;
    /**
     * 48 random bytes made by buildClientHello only when a certificate is held; it is the HMAC key
     * that starts key derivation.
     */
    byte[] premasterSecret = null;
    /**
     * Client hello body without its 5-byte header; it forms the start of the transcript.
     */
    byte[] handshakeMessages = null;
    /**
     * This and the next five fields are slices of the derived key block: the client MAC key, write
     * key and write IV serve encryptRecord, and the server MAC key, read key and read IV serve
     * decryptRecord.
     */
    byte[] clientMacKey = null;
    byte[] serverMacKey = null;
    byte[] writeKey = null;
    byte[] readKey = null;
    byte[] writeIv = null;
    byte[] readIv = null;
    /**
     * encryptRecord increments this before use, so the first record after a handshake carries 1.
     */
    int writeSequence = 0;
    /**
     * Highest sequence accepted; each new record must carry a larger one.
     */
    int readSequence = 0;

    public SecureChannel() {
    }

    /**
     * Copies into a new array so later changes to the caller's array do not reach this channel.
     */
    public SecureChannel(byte[] input) {
        byte[] certificate = new byte[input.length];
        System.arraycopy(input, 0, certificate, 0, input.length);
        this.input = certificate;
    }

    /**
     * Needs both input and premasterSecret; buildClientHello generates the secret just before
     * calling this.
     */
    private byte[] encryptPremasterKey() throws CryptoException {
        CertificateInfo certificateInfo = new CertificateInfo(this.input);
        IntArrayDecoder publicKey = certificateInfo.toPublicKey();
        RsaCipher cipher = new RsaCipher();
        return cipher.publicEncrypt(publicKey, this.premasterSecret);
    }

    private byte[] sha1Digest(byte[] data) {
        Sha1Digest sha1 = new Sha1Digest();
        byte[] digest = new byte[20];
        sha1.updateBytes(data, 0, data.length);
        sha1.finishInto(digest, 0);
        return digest;
    }

    public byte[] hmac(byte[] key, byte[] data) {
        HmacSha1 hmac = new HmacSha1(key);
        hmac.update(data);
        return hmac.doFinal();
    }

    // P_hash style expansion: output blocks are HMAC(key, A(i) + seed), with A(i + 1) = HMAC(key, A(i))
    private byte[] pHash(int size, byte[] key, byte[] seed) {
        // buffer starts as A(1), the HMAC of the seed alone, and is replaced by the next A value
        // after each block.
        byte[] buffer = hmac(key, seed);
        // Rounds size up to a multiple of 20, so the result can be longer than asked: 104 gives
        // padding 16 and len 120, while 40 gives padding 20, treated as none, and len 40.
        int padding = 20 - (size % 20);
        int len = size + (padding == 20 ? 0 : padding);
        byte[] result = new byte[len];
        byte[] hashInput = new byte[20 + seed.length];
        int offset = 0;
        do {
            System.arraycopy(buffer, 0, hashInput, 0, 20);
            System.arraycopy(seed, 0, hashInput, 20, seed.length);
            byte[] hashResult = hmac(key, hashInput);
            int nextOffset = offset + 20;
            System.arraycopy(hashResult, 0, result, offset, 20);
            // Stops once the block just written reaches len; for len 120 that is after six blocks.
            if (len <= nextOffset) {
                return result;
            }
            buffer = hmac(key, buffer);
            offset = nextOffset;
        } while (true);
    }

    public byte[] buildClientHello() throws IOException, CryptoException {
        byte[] publicKey = null;
        RandomBytes random = new RandomBytes();

        // With a certificate, the hello carries its SHA-1 and a freshly encrypted 48-byte secret;
        // without one, the digest is zeroed, no key is sent, and premasterSecret is left as it
        // was.
        if (this.input != null) {
            this.digest = sha1Digest(this.input);
            this.premasterSecret = random.generate(48);
            publicKey = encryptPremasterKey();
        } else {
            if (this.digest == null) {
                this.digest = new byte[20];
            }

            // zeros is the same array as this.digest, so the loop clears the field in place.
            byte[] zeros = this.digest;
            for (int i = 0; i < 20; i++) {
                zeros[i] = 0;
            }
        }

        int encryptedKeyLength = 0;
        if (publicKey != null) {
            encryptedKeyLength = publicKey.length;
        }

        // A 5-byte header, 48 fixed body bytes, then the encrypted key; a 128-byte encrypted key
        // gives a 181-byte hello and a 176-byte body.
        byte[] handshake = new byte[encryptedKeyLength + 53];
        byte[] payload = new byte[encryptedKeyLength + 48];
        byte[] clientRandom = random.generate(20);

        handshake[5] = 2;
        handshake[6] = 0;
        handshake[7] = 20;
        System.arraycopy(clientRandom, 0, handshake, 8, 20);
        // Bytes 29 to 31 hold 1, 33, 0, the same triple processServerRecord requires at the suite
        // position of the server hello.
        handshake[28] = 1;
        handshake[29] = 1;
        handshake[30] = 33;
        handshake[31] = 0;
        System.arraycopy(this.digest, 0, handshake, 32, 20);

        if (publicKey != null) {
            handshake[52] = (byte) publicKey.length;
            System.arraycopy(publicKey, 0, handshake, 53, publicKey.length);
        } else {
            handshake[52] = 0;
        }

        // The body is saved without header bytes 0 to 4, so they stay out of the transcript.
        System.arraycopy(handshake, 5, payload, 0, encryptedKeyLength + 48);
        this.handshakeMessages = payload;

        // Type 1, then 2 and 0, then the body length in 16 bits big-endian; 176 gives 0x00 and
        // 0xB0.
        handshake[0] = 1;
        handshake[1] = 2;
        handshake[2] = 0;
        handshake[3] = (byte) (payload.length >>> 8 & 0xFF);
        handshake[4] = (byte) (payload.length & 0xFF);

        return handshake;
    }

    /**
     * Returns 1 after a verified server hello and -100 after a certificate record; every failed
     * check throws CryptoException.
     */
    public int processServerRecord(byte[] record) throws IOException, CryptoException {
        byte recordType = record[0];

        if (record[1] != 2) {
            throw new CryptoException(MessageEncoder.decodeText(""));
        }

        // The 16-bit length plus the 5 header bytes must fit in the array; trailing bytes are
        // allowed here, while decryptRecord demands an exact match.
        if (((record[3] & 0xFF) << 8 | record[4] & 0xFF) + 5 > record.length) {
            throw new CryptoException(AuthenticatorRecord.xorDecode(""));
        }

        if (recordType == 2) {
            if (record[5] != 2) {
                throw new CryptoException(new StringBuilder().insert(0, MessageEncoder.decodeText("")).append(record[5]).toString());
            }

            // server random, then the session id, then the cipher suite and the server digest
            int randomLength = record[7] & 0xFF;
            // Byte 7 gives the random length, and the session id length follows the random; with a
            // 20-byte random it is at offset 28 and the id starts at 29.
            int sessionIdLengthOffset = randomLength + 8;
            int sessionIdLength = record[sessionIdLengthOffset] & 0xFF;
            byte[] serverSessionId = new byte[sessionIdLength];
            System.arraycopy(record, randomLength + 9, serverSessionId, 0, sessionIdLength);
            this.sessionId = serverSessionId;

            // hashOffset counts the bytes from offset 7 to the end of the id; a 20-byte random and
            // a 16-byte id give 38, and suiteOffset is 45.
            int hashOffset = randomLength + 1 + (this.sessionId.length + 1);
            int suiteOffset = sessionIdLengthOffset + (this.sessionId.length + 1);

            if (record[suiteOffset] != 1 || record[suiteOffset + 1] != 33 || record[suiteOffset + 2] != 0) {
                throw new CryptoException(AuthenticatorRecord.xorDecode(""));
            }

            int serverDigestOffset = suiteOffset + 3;
            // Despite its name, this array is the derivation seed: the hashOffset bytes from
            // offset 7, then the 20-byte server digest, 58 bytes in the example.
            byte[] clientRandom = new byte[hashOffset + 20];
            System.arraycopy(record, 7, clientRandom, 0, hashOffset);
            int finishedOffset = suiteOffset + 23;
            System.arraycopy(record, serverDigestOffset, clientRandom, hashOffset, 20);

            // Client hello body followed by the server hello from offset 5 up to the finished
            // value; the count record.length - 25 fills it exactly when the record ends with that
            // 20-byte value.
            byte[] transcript = new byte[this.handshakeMessages.length + finishedOffset - 5];
            System.arraycopy(this.handshakeMessages, 0, transcript, 0, this.handshakeMessages.length);
            System.arraycopy(record, 5, transcript, this.handshakeMessages.length, record.length - 25);

            byte[] transcriptDigest = sha1Digest(transcript);
            byte[] serverFinished = new byte[20];
            System.arraycopy(record, finishedOffset, serverFinished, 0, 20);

            // The HMAC of the seed under the premaster secret becomes the key for pHash over the
            // same seed; 104 bytes cover two 20-byte MAC keys and four 16-byte values, and the
            // other 16 of pHash's 120 bytes are ignored.
            byte[] pre = hmac(this.premasterSecret, clientRandom);
            byte[] expanded = pHash(104, pre, clientRandom);

            this.clientMacKey = new byte[20];
            this.serverMacKey = new byte[20];
            this.writeKey = new byte[16];
            this.readKey = new byte[16];
            this.writeIv = new byte[16];
            this.readIv = new byte[16];

            System.arraycopy(expanded, 0, this.clientMacKey, 0, 20);
            System.arraycopy(expanded, 20, this.serverMacKey, 0, 20);
            System.arraycopy(expanded, 40, this.writeKey, 0, 16);
            System.arraycopy(expanded, 56, this.readKey, 0, 16);
            System.arraycopy(expanded, 72, this.writeIv, 0, 16);
            System.arraycopy(expanded, 88, this.readIv, 0, 16);

            this.writeSequence = 0;
            this.readSequence = 0;

            // The expected finished value is the HMAC of the transcript digest under the server
            // MAC key; the new keys are already stored when this comparison throws.
            byte[] expectedFinished = hmac(this.serverMacKey, transcriptDigest);

            for (int i = 0; i < 20; i++) {
                if (serverFinished[i] != expectedFinished[i]) {
                    throw new CryptoException(MessageEncoder.decodeText(""));
                }
            }

            return 1;
        }

        if (recordType == 10) {
            // Byte 5 is an id length; the byte after the id must be 1, followed by a 16-bit
            // certificate length and the certificate.
            int idLength = record[5];
            if (record[6 + idLength] != 1) {
                throw new CryptoException(MessageEncoder.decodeText(""));
            }

            int certLength = (record[idLength + 7] & 0xFF) << 8 | record[idLength + 8] & 0xFF;
            byte[] certificate = new byte[certLength];
            System.arraycopy(record, idLength + 9, certificate, 0, certLength);

            // The next buildClientHello then encrypts its premaster secret with this certificate's
            // key.
            this.input = certificate;
            this.digest = sha1Digest(certificate);

            CertificateParser parser = new CertificateParser(certificate);
            parser.isValidNow();

            return -100;
        }

        throw new CryptoException(new StringBuilder().insert(0, AuthenticatorRecord.xorDecode("")).append(recordType).append(MessageEncoder.decodeText("")).toString());
    }

    public int processServerRecordText(String encodedRecord) throws IOException, CryptoException {
        return processServerRecord(Base64Util.decodeString(encodedRecord));
    }

    public byte[] encryptRecord(byte[] plainText) throws IOException, CryptoException {
        // Empty input is rejected, and so are lengths from 32768 up.
        if (plainText == null || plainText.length == 0) {
            throw new CryptoException(MessageEncoder.decodeText(""));
        }

        if (plainText.length >= 32768) {
            throw new CryptoException(AuthenticatorRecord.xorDecode(""));
        }

        // Pads the 6-byte prefix plus data to the next multiple of 16, adding 1 to 16 bytes: 20
        // data bytes give 26, padding 6, 32 total; 10 give 16, padding 16, 32 total.
        int paddingLength = 16 - ((plainText.length + 6) % 16);
        byte[] padded = new byte[plainText.length + 6 + paddingLength];

        // Plain block layout: 4-byte big-endian sequence, 2-byte data length, data, then pad bytes
        // each holding the pad count.
        this.writeSequence += 1;
        padded[0] = (byte) (this.writeSequence >> 24 & 0xFF);
        padded[1] = (byte) (this.writeSequence >> 16 & 0xFF);
        padded[2] = (byte) (this.writeSequence >> 8 & 0xFF);
        padded[3] = (byte) (this.writeSequence & 0xFF);
        padded[4] = (byte) (plainText.length >> 8 & 0xFF);
        padded[5] = (byte) (plainText.length & 0xFF);
        System.arraycopy(plainText, 0, padded, 6, plainText.length);

        for (int i = 0; i < paddingLength; i++) {
            padded[plainText.length + 6 + i] = (byte) paddingLength;
        }

        AesCipher cipher = new AesCipher();
        byte[] encrypted = cipher.encrypt(padded, this.writeIv, this.writeKey);

        // A 5-byte header, id length byte, id, 16-bit ciphertext length, ciphertext and a 20-byte
        // MAC; a 16-byte id and 32-byte ciphertext give 76 bytes, with 71 in the header.
        byte[] output = new byte[8 + this.sessionId.length + encrypted.length + 20];
        output[5] = (byte) this.sessionId.length;
        System.arraycopy(this.sessionId, 0, output, 6, this.sessionId.length);
        output[6 + this.sessionId.length] = (byte) (encrypted.length >> 8 & 0xFF);
        output[7 + this.sessionId.length] = (byte) (encrypted.length & 0xFF);
        System.arraycopy(encrypted, 0, output, 8 + this.sessionId.length, encrypted.length);

        // The MAC covers everything from offset 5 to the end of the ciphertext, under the client
        // MAC key, leaving the 5 header bytes outside it.
        byte[] macInput = new byte[3 + this.sessionId.length + encrypted.length];
        System.arraycopy(output, 5, macInput, 0, macInput.length);
        byte[] mac = hmac(this.clientMacKey, macInput);
        System.arraycopy(mac, 0, output, 8 + this.sessionId.length + encrypted.length, 20);

        // The header is written last because it needs the final length; decryptRecord requires
        // type 3.
        output[0] = 3;
        output[1] = 2;
        output[2] = 0;
        output[3] = (byte) (output.length - 5 >> 8 & 0xFF);
        output[4] = (byte) (output.length - 5 & 0xFF);

        return output;
    }

    public String encryptRecordAsString(byte[] plainText) throws IOException, CryptoException {
        byte[] encrypted = encryptRecord(plainText);
        return new String(Base64Util.encode(encrypted));
    }

    /**
     * The framing, session id and MAC are checked before anything is decrypted; the padding,
     * sequence and length checks come after.
     */
    public byte[] decryptRecord(byte[] record) throws IOException, CryptoException {
        if (record == null || record.length == 0) {
            throw new CryptoException(AuthenticatorRecord.xorDecode(""));
        }

        if (record[0] != 3) {
            throw new CryptoException(MessageEncoder.decodeText(""));
        }

        if (record[1] != 2) {
            throw new CryptoException(AuthenticatorRecord.xorDecode(""));
        }

        if (((record[3] & 0xFF) << 8 | record[4] & 0xFF) + 5 != record.length) {
            throw new CryptoException(MessageEncoder.decodeText(""));
        }

        int sessionIdLength = record[5];
        if (this.sessionId.length != sessionIdLength) {
            throw new CryptoException(AuthenticatorRecord.xorDecode(""));
        }

        for (int i = 0; i < sessionIdLength; i++) {
            if (record[6 + i] != this.sessionId[i]) {
                throw new CryptoException(MessageEncoder.decodeText(""));
            }
        }

        int encryptedLengthOffset = 6 + sessionIdLength;
        // The same span as in encryptRecord, from offset 5 to just before the final 20 bytes, but
        // under the server MAC key.
        byte[] macInput = new byte[record.length - 5 - 20];
        System.arraycopy(record, 5, macInput, 0, macInput.length);

        byte[] expectedMac = hmac(this.serverMacKey, macInput);
        for (int i = 0; i < 20; i++) {
            if (expectedMac[i] != record[record.length - 20 + i]) {
                throw new CryptoException(AuthenticatorRecord.xorDecode(""));
            }
        }

        int encryptedLength = (record[encryptedLengthOffset] & 0xFF) << 8 | record[7 + sessionIdLength] & 0xFF;
        byte[] encrypted = new byte[encryptedLength];
        System.arraycopy(record, sessionIdLength + 8, encrypted, 0, encrypted.length);

        AesCipher cipher = new AesCipher();
        byte[] decrypted = cipher.decrypt(encrypted, this.readIv, this.readKey);

        // A last byte above 16 cannot be a pad count written by encryptRecord.
        if (decrypted[decrypted.length - 1] > 16) {
            throw new CryptoException(new StringBuilder().insert(0, MessageEncoder.decodeText("")).append(decrypted[decrypted.length - 1]).toString());
        }

        int sequence = 0;
        for (int i = 0; i < 4; i++) {
            sequence = sequence << 8 | decrypted[i] & 0xFF;
        }

        // Gaps are allowed: after 5, both 6 and 9 pass, but 5 again is rejected.
        if (sequence <= this.readSequence) {
            throw new CryptoException(AuthenticatorRecord.xorDecode(""));
        }

        this.readSequence = sequence;

        // The data length comes from bytes 4 and 5, and the padding after the data is dropped.
        byte[] plainText = new byte[(decrypted[4] & 0xFF) << 8 | decrypted[5] & 0xFF];
        System.arraycopy(decrypted, 6, plainText, 0, plainText.length);

        return plainText;
    }

    public byte[] decryptRecordFromString(String encodedRecord) throws IOException, CryptoException {
        return decryptRecord(Base64Util.decodeString(encodedRecord));
    }

    /**
     * Uses the public key of the given certificate, not this.input, and leaves the channel state
     * untouched.
     */
    public byte[] appendRsaEncrypted(byte[] base, byte[] toEncrypt, byte[] certificateBytes) throws IOException, CryptoException {
        CertificateInfo certificateInfo = new CertificateInfo(certificateBytes);
        IntArrayDecoder publicKey = certificateInfo.toPublicKey();
        RsaCipher rsa = new RsaCipher();
        byte[] encrypted = rsa.publicEncrypt(publicKey, toEncrypt);
        byte[] combined = new byte[base.length + encrypted.length];
        System.arraycopy(base, 0, combined, 0, base.length);
        System.arraycopy(encrypted, 0, combined, base.length, encrypted.length);
        return combined;
    }
}
