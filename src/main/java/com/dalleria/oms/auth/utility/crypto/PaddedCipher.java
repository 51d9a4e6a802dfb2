/*
 * Encrypts and decrypts with AES under a 16-byte key derived from a password and salt. The
 * plaintext is padded to whole 16-byte blocks with bytes equal to the pad length. deriveKey is an
 * iterated SHA-1 that also replaces the IV held in key according to mode. pbkdf2 is
 * PBKDF2-HMAC-SHA1 and leaves key untouched. encryptWithIterations and decryptQuiet use deriveKey;
 * encryptRaw and decrypt use pbkdf2, so they rely on key having been set by the byte-array
 * constructor or an earlier deriveKey call. Decryption returns null rather than throwing when the
 * plaintext does not start with 0x30 or its padding does not check.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.onepass.motp.crypto.HmacSha1;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.storage.ShortValueHolder;

public class PaddedCipher
{
    // IV is derived from the digest of the salted password
    public static final int MODE_DERIVED_IV = 15;
    // IV is taken from a fixed string
    public static final int MODE_FIXED_IV = 4;
    /**
     * deriveKey rejects MODE_12, MODE_13 and MODE_3 with a CryptoException, because it accepts
     * only MODE_FIXED_IV and MODE_DERIVED_IV.
     */
    public static final int MODE_12 = 12;
    public static final int MODE_13 = 13;
    public static final int MODE_3 = 3;
    
    public int mode;
    /**
     * Every encrypt and decrypt method passes this to AesCipher as the IV, not as the cipher key.
     */
    public byte[] key;
    
	/**
	 * Copies the first 16 bytes of keyBytes; a shorter array makes arraycopy throw. Because mode
	 * starts as MODE_FIXED_IV, a later deriveKey call replaces this IV with the fixed string.
	 */
	public PaddedCipher(byte[] keyBytes) {
    	mode = MODE_FIXED_IV;
        key = new byte[16];
        System.arraycopy(keyBytes, 0, key, 0, key.length);
    }
    
	/**
	 * key stays null until deriveKey runs.
	 */
	public PaddedCipher() {
    	mode = MODE_DERIVED_IV;
    }
    
    public byte[] encrypt(byte[] plainData, byte[] password, byte[] salt) throws CryptoException {
    	return encryptWithIterations(plainData, password, salt, 1024);
    }
    
    public byte[] encryptWithIterations(byte[] plainData, byte[] password, byte[] salt, int iterations) throws CryptoException  {
        // deriveKey must run first, because it sets this.key, which the next line reads as the IV.
        byte[] encryptionKey = deriveKey(password, salt, iterations, 16);
        byte[] iv = this.key;
        // Example: 20 bytes of input gives 16 - 4 = 12 padding bytes, each of value 12. A 32-byte
        // input gets a full extra block of sixteen 16s, so the padding is never empty.
        int paddingLength = 16 - plainData.length % 16;
        byte[] paddedData = new byte[plainData.length + paddingLength];
        System.arraycopy(plainData, 0, paddedData, 0, plainData.length);
        for (int i = 0; i < paddingLength; i++) {
            paddedData[plainData.length + i] = (byte) paddingLength;
        }
        byte[] encrypted = new AesCipher().encrypt(paddedData, iv, encryptionKey);

        DebugLog.printBytes(ShortValueHolder.decodeString(""), iv);
        DebugLog.printBytes(AppRegistration.decodeString(""), salt);
        DebugLog.print(ShortValueHolder.decodeString("") + iterations);

        // Zero out sensitive data
        
        for (int i = 0; i < encryptionKey.length; i++) encryptionKey[i]  = 0;
        // iv is the same array as this.key, so this also clears the instance IV. The caller's salt
        // array is cleared in place as well.
        for (int i = 0; i < iv.length; i++) 		  iv[i] 			 = 0;
        for (int i = 0; i < salt.length; i++) 		  salt[i] 		     = 0;
        
        DebugLog.printBytes(AppRegistration.decodeString(""), encryptionKey);
        DebugLog.printBytes(ShortValueHolder.decodeString(""), iv);
        DebugLog.printBytes(AppRegistration.decodeString(""), salt);
        DebugLog.print(ShortValueHolder.decodeString("") + 0);

        return encrypted;
    }
    
    public byte[] encryptWithDefaultIterations(byte[] plainData, byte[] password, byte[] salt) throws CryptoException {
    	return encryptRaw(plainData, password, salt, 1024);
    }
    
    public byte[] encryptRaw(byte[] plainData, byte[] password, byte[] salt, int iterations) throws CryptoException {
        // pbkdf2 leaves this.key alone, so the IV is whatever the constructor or an earlier
        // deriveKey left there.
        byte[] encryptionKey = pbkdf2(password, salt, iterations, 16);
        byte[] iv = this.key;
        int paddingLength = 16 - plainData.length % 16;
        byte[] paddedData = new byte[plainData.length + paddingLength];
        System.arraycopy(plainData, 0, paddedData, 0, plainData.length);
        for (int i = 0; i < paddingLength; i++) {
            paddedData[plainData.length + i] = (byte) paddingLength;
        }
        return new AesCipher().encrypt(paddedData, iv, encryptionKey);
    }
    
    public byte[] decryptQuiet(byte[] dataToDecrypt, byte[] password, byte[] salt, int iterations) throws CryptoException {
        byte[] encryptionKey = deriveKey(password, salt, iterations, 16);
        byte[] iv = key;
        AesCipher aesCipher = new AesCipher();
        byte[] decrypted = aesCipher.decrypt(dataToDecrypt, iv, encryptionKey);
        // The last byte, read unsigned, gives the pad length.
        int paddingLength = decrypted[decrypted.length - 1] & 0xff;
        byte b = 48;
        
        // 0x30 is the DER SEQUENCE tag; a plaintext that does not start with it returns null.
        if (decrypted[0] != b) {
            return null;
        }
        
        // Each of the last paddingLength bytes must equal paddingLength. For example, a final byte
        // of 12 requires the last twelve bytes all to be 12.
        for (int i = 0; i < paddingLength; i++) {
            if (decrypted[decrypted.length - 1 - i] != (byte) paddingLength) {
                return null;
            }
        }
        
        byte[] unpaddedData = new byte[decrypted.length - paddingLength];
        System.arraycopy(decrypted, 0, unpaddedData, 0, unpaddedData.length);
        return unpaddedData;
    }
    
    public byte[] decrypt(byte[]  dataToDecrypt, byte[]  password, byte[]  salt, int iterations) throws CryptoException {
        DebugLog.printBytes(ShortValueHolder.decodeString(""), dataToDecrypt);
        DebugLog.printBytes(ShortValueHolder.decodeString(""), salt);
        DebugLog.print(AppRegistration.decodeString("") + iterations);
        
        // Unlike decryptQuiet, this path does not re-derive the IV.
        byte[] encryptionKey = pbkdf2(password, salt, iterations, 16);
        byte[] iv = key;

        AesCipher aesCipher = new AesCipher();
        byte[] decrypted = aesCipher.decrypt(dataToDecrypt, iv, encryptionKey);
        int paddingLength = decrypted[decrypted.length - 1] & 0xff;
        byte b0 = 0x30;

        if (decrypted[0] != b0) {
            DebugLog.printMessage(ShortValueHolder.decodeString(""), AppRegistration.decodeString(""));
            return null;
        }
        
        for (int i = 0; i < paddingLength; i++) {
            if (decrypted[decrypted.length - 1 - i] != (byte) paddingLength) {
                DebugLog.printMessage(ShortValueHolder.decodeString(""), AppRegistration.decodeString(""));
                return null;
            }
        }
        
        byte[] unpaddedData = new byte[decrypted.length - paddingLength];
        System.arraycopy(decrypted, 0, unpaddedData, 0, unpaddedData.length);
        return unpaddedData;
    }
    
    public byte[] deriveKey(byte[] password, byte[] salt, int rounds, int outputLength) throws CryptoException {
        DebugLog.print(ShortValueHolder.decodeString(""));
        DebugLog.printBytes(ShortValueHolder.decodeString(""), salt);
        DebugLog.print(AppRegistration.decodeString("") + rounds);
        
        // The output is cut from one 20-byte SHA-1 digest, so more than 20 bytes is refused.
        if ((outputLength > 20 && this.mode == MODE_FIXED_IV) || (outputLength > 20 && this.mode == MODE_DERIVED_IV)) {
            throw new CryptoException(ShortValueHolder.decodeString(""));
        }
        
        if (this.mode != MODE_FIXED_IV && this.mode != MODE_DERIVED_IV) {
            throw new CryptoException(AppRegistration.decodeString(""));
        }
        
        byte[] saltedPassword = new byte[password.length + salt.length];
        System.arraycopy(password, 0, saltedPassword, 0, password.length);
        System.arraycopy(salt, 0, saltedPassword, password.length, salt.length);
        
        Sha1Digest sha1Digest = new Sha1Digest();
        // The first digest covers password followed by salt, then rounds-1 more digests each hash
        // the previous one. With 1024 rounds SHA-1 runs 1024 times, and rounds of 1 or less keeps
        // only the first digest.
        byte[] digest = sha1Digest.digest(saltedPassword);
        int i = 1;
        
        while (i < rounds) {
            digest = sha1Digest.digest(digest);
            i++;
        }
        
        byte[] derivedKey = new byte[outputLength];
        System.arraycopy(digest, 0, derivedKey, 0, outputLength);
        if (this.mode == MODE_FIXED_IV) {
            this.key = new byte[16];
            // In MODE_FIXED_IV the IV is the first 16 bytes of a decoded string, so it is the same
            // on every call.
            System.arraycopy(ShortValueHolder.decodeString("").getBytes(), 0, this.key, 0, 16);
        } else if (this.mode == MODE_DERIVED_IV) {
            byte[] temp = new byte[4];
            // Bytes 16 to 19 of the final digest, which lie past a 16-byte output key, are hashed
            // again, and the first 16 bytes of that hash become the IV.
            System.arraycopy(digest, 16, temp, 0, temp.length);
            byte[] tempHash = sha1Digest.digest(temp);
            this.key = new byte[16];
            System.arraycopy(tempHash, 0, this.key, 0, this.key.length);
        } else {
            throw new CryptoException(AppRegistration.decodeString(""));
        }
        
        DebugLog.print(ShortValueHolder.decodeString(""));
        
        return derivedKey;
    }
    
    /**
     * Builds outputLength bytes from 20-byte blocks numbered from 1. Each block starts as
     * HMAC-SHA1 of salt plus the big-endian block number, is chained iterations-1 more times, and
     * XORs in every result. For example, an outputLength of 16 needs one block, and its first 16
     * bytes are returned.
     */
    public byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int outputLength) throws CryptoException {
        byte[] derivedKey = new byte[outputLength];
        byte[] hmacResult = new byte[20];
        int iteration = 1;
        int offset = 0;
        int remainingLength = outputLength;
        
        while (remainingLength > 0) {
        	
        	byte[] iterationBytes = new byte[4];
            
            iterationBytes[0] = (byte) (iteration >>> 24);
            iterationBytes[1] = (byte) (iteration >>> 16);
            iterationBytes[2] = (byte) (iteration >>> 8);
            iterationBytes[3] = (byte) (iteration);
            iteration++;
            
            HmacSha1 hmacSha1 = new HmacSha1(password);
            hmacSha1.update(salt);
            hmacSha1.update(iterationBytes);
            byte[] currentHmac = hmacSha1.doFinal();
            // hmacResult restarts from this block's first HMAC, so earlier blocks do not carry
            // into it.
            System.arraycopy(currentHmac, 0, hmacResult, 0, 20);
            
            // With iterations of 1 this loop is skipped and the block is just the first HMAC.
            for (int i = 2; i <= iterations; i++) {
                hmacSha1 = new HmacSha1(password);
                hmacSha1.update(currentHmac);
                System.arraycopy(hmacSha1.doFinal(), 0, currentHmac, 0, 20);
                
                for (int j = 0; j < 20; j++) {
                    hmacResult[j] = (byte) (hmacResult[j] ^ currentHmac[j]);
                }
            }
            
            // A final partial block copies only the bytes still needed.
            if (remainingLength < 20) {
                System.arraycopy(hmacResult, 0, derivedKey, offset, remainingLength);
                offset += remainingLength;
                remainingLength = 0;
            } else {
                System.arraycopy(hmacResult, 0, derivedKey, offset, 20);
                remainingLength -= 20;
                offset += 20;
            }
        }
        
        return derivedKey;
    }

	/**
	 * Any value is stored here; only MODE_FIXED_IV and MODE_DERIVED_IV are accepted later by
	 * deriveKey.
	 */
	public void setMode(int mode) {
    	this.mode = mode;
    }
    
	public int getMode() {
    	return this.mode;
    }

}
