/*
 * Builds and reads a DER-encoded, password-encrypted envelope around a certificate and signature.
 * seal writes an outer sequence holding a header and the encrypted envelope as an octet string.
 * The header is the mode-15 tag plus a key block with a fresh 8-byte salt and the iteration count.
 * unwrap walks the same layout: readCipherMode and its helpers fill mode, salt and blockSize, and
 * for mode 13 also tagLength, padMode and innerKey. decryptPayload then decrypts using those
 * fields, and a later seal on the same instance reuses the parsed blockSize.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.auth.command.RegisterCmdResp;

public class SealedEnvelope {
    public DerCodec codec = new DerCodec();
    /**
     * These are starting values. readCipherMode and readSaltAndBlock overwrite them, and seal
     * encodes whatever blockSize holds at that moment.
     */
    public int mode = 15;
    public byte[] salt;
    public int blockSize = 1024;
    public byte[] innerKey;
    public int padMode;
    public int tagLength;

    /**
     * buildHeader must run first because it sets the salt that decipher encrypts with, so the
     * header and payload share one salt. The header always names mode 15, whatever this.mode
     * holds.
     */
    public byte[] seal(byte[] certificate, byte[] password, byte[] signature) throws CryptoException {
        byte[] header = this.buildHeader();
        byte[] envelope = (new SignedMessage()).encodeEnvelope(certificate, signature);
        byte[] encrypted = this.decipher(envelope, password);
        byte[] body = new byte[header.length + encrypted.length];
        System.arraycopy(header, 0, body, 0, header.length);
        System.arraycopy(encrypted, 0, body, header.length, encrypted.length);
        return this.codec.encodeSequence(body);
    }

    /**
     * Returns null when decryptPayload yields null, while an unknown mode makes readCipherMode
     * throw. The payload starts after the outer sequence header plus the byte count that
     * readCipherMode reports.
     */
    public SignedMessage unwrap(byte[] data, byte[] password) throws CryptoException {
        ParseResult sequence = this.codec.readSequence(data, 0);
        int offset = sequence.headerLength;
        int algorithmLength = this.readCipherMode(data, offset);
        int payloadOffset = offset + algorithmLength;
        byte[] plain = this.decryptPayload(data, payloadOffset, password);
        if (plain == null) {
            DebugLog.debug(RegisterCmdResp.decode(""), AuthenticatorRecord.decode(""));
            return null;
        } else {
            return new SignedMessage(plain);
        }
    }

    public byte[] buildHeader() throws CryptoException {
        byte[] tag = CipherTags.modeFifteenTag;
        byte[] keyBlock = this.buildKeyBlock();
        byte[] body = new byte[tag.length + keyBlock.length];
        System.arraycopy(tag, 0, body, 0, tag.length);
        System.arraycopy(keyBlock, 0, body, tag.length, keyBlock.length);
        return this.codec.encodeSequence(body);
    }

    public byte[] buildKeyBlock() throws CryptoException {
        RandomBytes random = new RandomBytes();
        // Each call draws a new salt and stores it, so every seal uses a different salt.
        this.salt = random.generate(8);
        byte[] encodedSalt = this.codec.encodeOctetString(this.salt);
        byte[] encodedCount = this.codec.encodeInteger(this.blockSize);
        byte[] body = new byte[encodedSalt.length + encodedCount.length];
        System.arraycopy(encodedSalt, 0, body, 0, encodedSalt.length);
        System.arraycopy(encodedCount, 0, body, encodedSalt.length, encodedCount.length);
        return this.codec.encodeSequence(body);
    }

    // Each read* method returns the number of bytes it consumed from start.
    public int readCipherMode(byte[] data, int start) throws CryptoException {
        ParseResult result = this.codec.readSequence(data, start);
        int headerLength = result.headerLength;
        int offset = start + headerLength;
        result = this.codec.readObjectIdentifier(data, offset);
        byte[] oid = result.content;
        int oidLength = result.headerLength;
        int position = offset + oidLength;
        // Each stored tag is compared with the OID content starting from the tag's third byte.
        // Mode 13 carries nested fields, while modes 4 and 15 carry only a salt and a count.
        if (this.codec.compareRange(oid, 0, CipherTags.modeThirteenTag, 2, oid.length) == 0) {
            this.mode = 13;
            position += this.readHeaderFields(data, position);
        } else if (this.codec.compareRange(oid, 0, CipherTags.modeFourTag, 2, oid.length) == 0) {
            this.mode = 4;
            position += this.readSaltAndBlock(data, position);
        } else {
            if (this.codec.compareRange(oid, 0, CipherTags.modeFifteenTag, 2, oid.length) != 0) {
                throw new CryptoException(RegisterCmdResp.decode(""));
            }
            this.mode = 15;
            position += this.readSaltAndBlock(data, position);
        }
        // The consumed length covers the sequence header, the OID and the parameters read for the
        // matched mode.
        return position - start;
    }

    public int readSaltAndBlock(byte[] data, int start) throws CryptoException {
        int offset = start;
        ParseResult result = this.codec.readSequence(data, offset);
        // After the sequence the offset moves only past its header into its body, because the next
        // reads are its salt and count.
        offset += result.headerLength;
        result = this.codec.readOctetString(data, offset);
        this.salt = result.content;
        offset += result.headerLength;
        result = this.codec.readInteger(data, offset);
        this.blockSize = result.tagValue;
        offset += result.headerLength;
        return offset - start;
    }

    /**
     * Mode-13 parameters are a sequence holding the tag-length part and then the pad-mode part,
     * read in that order.
     */
    public int readHeaderFields(byte[] data, int start) throws CryptoException {
        int offset = start;
        ParseResult result = this.codec.readSequence(data, offset);
        offset += result.headerLength;
        offset += this.readTagLength(data, offset);
        offset += this.readPadMode(data, offset);
        return offset - start;
    }

    public int readTagLength(byte[] data, int start) throws CryptoException {
        int offset = start;
        ParseResult result = this.codec.readSequence(data, offset);
        offset += result.headerLength;
        result = this.codec.readObjectIdentifier(data, offset);
        byte[] oid = result.content;
        offset += result.headerLength;
        // Only the one accepted OID sets tagLength to 12, and any other OID throws. The salt and
        // count that follow overwrite the fields.
        if (this.codec.compareRange(oid, 0, CipherTags.tagLengthTwelveTag, 2, oid.length) == 0) {
            this.tagLength = 12;
        } else {
            throw new CryptoException(AuthenticatorRecord.decode(""));
        }
        offset += this.readSaltAndBlock(data, offset);
        return offset - start;
    }

    public int readPadMode(byte[] data, int start) throws CryptoException {
        int offset = start;
        ParseResult result = this.codec.readSequence(data, offset);
        offset += result.headerLength;
        result = this.codec.readObjectIdentifier(data, offset);
        byte[] oid = result.content;
        offset += result.headerLength;
        // Accepts only the mode-4 or mode-15 OID, then reads the octet string kept as innerKey for
        // mode-13 decryption.
        if (this.codec.compareRange(oid, 0, CipherTags.modeFourTag, 2, oid.length) == 0) {
            this.padMode = 4;
        } else {
            if (this.codec.compareRange(oid, 0, CipherTags.modeFifteenTag, 2, oid.length) != 0) {
                throw new CryptoException(RegisterCmdResp.decode(""));
            }
            this.padMode = 15;
        }
        result = this.codec.readOctetString(data, offset);
        this.innerKey = result.content;
        offset += result.headerLength;
        return offset - start;
    }

    /**
     * Encrypts the envelope through encryptWithIterations with the current salt and blockSize, so
     * salt must already be set, and wraps the result as an octet string.
     */
    public byte[] decipher(byte[] data, byte[] password) throws CryptoException {
        PaddedCipher cipher = new PaddedCipher();
        data = cipher.encryptWithIterations(data, password, this.salt, this.blockSize);
        return this.codec.encodeOctetString(data);
    }

    public byte[] decryptPayload(byte[] data, int offset, byte[] password) throws CryptoException {
        ParseResult result = this.codec.readOctetString(data, offset);
        byte[] encrypted = result.content;
        int headerLength = result.headerLength;
        // Modes 4 and 15 use decryptQuiet with salt and count only. Mode 13 builds the cipher from
        // innerKey and padMode parsed by readPadMode. Any other mode, which setMode can set,
        // throws.
        switch (this.mode) {
            case 4:
            case 15:
                DebugLog.debug(AuthenticatorRecord.decode(""), RegisterCmdResp.decode(""));
                PaddedCipher plainCipher = new PaddedCipher();
                plainCipher.setMode(this.mode);
                return plainCipher.decryptQuiet(encrypted, password, this.salt, this.blockSize);
            case 13:
                DebugLog.debug(AuthenticatorRecord.decode(""), RegisterCmdResp.decode(""));
                PaddedCipher keyedCipher = new PaddedCipher(this.innerKey);
                keyedCipher.setMode(this.padMode);
                return keyedCipher.decrypt(encrypted, password, this.salt, this.blockSize);
            default:
                throw new CryptoException(AuthenticatorRecord.decode(""));
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    // Decodes from the end, XOR-ing characters alternately with two fixed keys.
    public static String xorReverseChars(String text) {
        // Works like CryptoBox.xorStringChars but uses 59 for the last char and 60 for the one
        // before, alternating toward the start. Empty input returns empty.
        int index = text.length();
        char[] chars = new char[index];
        index--;
        while (index >= 0) {
            chars[index] = (char) (text.charAt(index) ^ 59);
            index += -1;

            if (index < 0) {
              break;
            }
            chars[index] = (char) (text.charAt(index) ^ 60);
            index--;
        }
        return new String(chars);
    }
}
