/*
 * Wraps the JCA primitives the authenticator uses: AES encryption and decryption with a
 * caller-supplied key, secure random bytes, AES key generation, X.509 parsing, hashing, and
 * Base64URL HMAC. Algorithm names and error messages come from decode helpers in other classes.
 * aesEncrypt and aesDecrypt both take their IV from getIv, so data encrypted by one decrypts with
 * the other under the same key. Checked failures inside each try block are rethrown as
 * AuthException, but getIv runs before the try, so a RuntimeException from hashToHex reaches the
 * caller unwrapped.
 */
package com.priretec.fido.uaf.auth.crypto;

import android.util.Base64;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.dalleria.oms.asm.utility.Base64URLHelper;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

	public static byte[] aesDecrypt(byte[] key, byte[] data) throws AuthException {
		
		// SecretKeySpec accepts any non-empty length, so a key the cipher rejects fails only at
		// init and is then wrapped as AuthException.
		SecretKeySpec skeySpec = new SecretKeySpec(key,  0, key.length, "AES");
		
		// Computed outside the try block, so failures while building the IV are not converted to
		// AuthException.
		byte[] arrIv = getIv();
		IvParameterSpec iv = new IvParameterSpec(arrIv);	
        try {
			Cipher cipher = Cipher.getInstance(DiscoveryData.xorDecode(""));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			return cipher.doFinal(data);
		} catch (Exception e) {
			// The new AuthException receives only a decoded message, so the original exception
			// survives only in this printed trace.
			e.printStackTrace();
			throw new AuthException(PatternAccuracyDescriptor.decodeString(""));
		}
        
	}

	public static byte[] aesEncrypt(byte[] key, byte[] data) throws AuthException {
		
		SecretKeySpec skeySpec = new SecretKeySpec(key,  0, key.length, "AES");
		
		// The IV must match the one aesDecrypt derives, or decryption of this output fails.
		byte[] arrIv = getIv();
		
		IvParameterSpec iv = new IvParameterSpec(arrIv);
		
        try {
			Cipher cipher = Cipher.getInstance(DiscoveryData.xorDecode(""));
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			return cipher.doFinal(data);
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw new AuthException(PatternAccuracyDescriptor.decodeString(""));
		}
        
	}
	
	
	// Derives the IV by XOR-ing a decoded constant with a hex hash
	private static byte[] getIv() {
		// This text is hashed to hex, and its bytes form the cycling XOR operand.
		String strIv = DiscoveryData.xorDecode("");
		String strHash = hashToHex(strIv);
		String strBase64 = PatternAccuracyDescriptor.decodeString("");
		// Flag 0 is Base64.DEFAULT, and the decoded length decides the IV length, because xorBytes
		// returns an array as long as its first argument.
		byte[] arrXOR = Base64.decode(strBase64.getBytes(), 0);
		String strXOR = new String(arrXOR);
		return xorBytes(strXOR, strHash);
	}
	/**
	 * Modifies a's byte array and cycles through b. For example, if a has 4 bytes and b has 2, the
	 * result is a0^b0, a1^b1, a2^b0, a3^b1. Both strings use the platform default charset.
	 */
	private static byte[] xorBytes(String a, String b) {

		byte[] bytesA = a.getBytes();
		byte[] bytesB = b.getBytes();
		for(int i=0; i<bytesA.length; i++) bytesA[i] ^= bytesB[i % bytesB.length];

		return bytesA;
	}
	
	private static String hashToHex(String message) {
	    try {
			MessageDigest md   = MessageDigest.getInstance(PatternAccuracyDescriptor.decodeString(""));
			md.update(message.getBytes());
			// Signum 1 makes the digest positive, and toString(16) omits leading zero digits, so
			// the hex string can be shorter than twice the digest length.
			String strHash   = new BigInteger(1, md.digest()).toString(16);
			while (strHash.length() < 32) {
				strHash = "" + strHash;
			}
	    	return strHash;
		} 
	    catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills the caller's array in place, so its length sets how many random bytes are produced; a
	 * zero-length array stays empty.
	 */
	public static void fillSecureRandom(byte[] arrRand) throws AuthException {
		SecureRandom rand;
		try {
			rand = SecureRandom.getInstance("");
			rand.nextBytes(arrRand);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException(PatternAccuracyDescriptor.decodeString(""));
		}
        
	}
	
	public static byte[] generateRandomBytes() throws AuthException {
		try {
			SecureRandom rnd = SecureRandom.getInstance("");
			// Each call returns a fresh 32-byte array.
			byte[] arrRand = new byte[32];
			rnd.nextBytes(arrRand);
			return arrRand;
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException(DiscoveryData.xorDecode(""));
		}
        
	}
	
	public static byte[] generateAesKey() throws AuthException {
		// 32 random bytes give a 256-bit AES key, which getEncoded returns as raw bytes.
		byte[] arrRandom = new byte[32];
		fillSecureRandom(arrRandom);
		SecretKeySpec skeySpec = new SecretKeySpec(arrRandom, "AES");
        return skeySpec.getEncoded();
	}

	public static X509Certificate parseCertificate(byte[] data) throws AuthException {
		//certificate
		X509Certificate certificate = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("");
			// Returns a parsed certificate or throws; the null initial value is never returned
			// from the success path.
			certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(data));
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new AuthException(DiscoveryData.xorDecode(""));
		}
        
		return certificate;
	}

	public static byte[] computeHash(byte[] text) throws AuthException {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("");
			// Hashes the whole input in one update before digest.
			digest.update(text);
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new AuthException(PatternAccuracyDescriptor.decodeString(""));
		}
		
	}

	public static String computeHmacBase64Url(String data, String keyString) throws AuthException {
		try {
		    // Get a MAC key from the raw key bytes
		    byte[] keyBytes = keyString.getBytes("");
		    SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "");

		    // Get a Mac instance and initialize with the signing key
		    Mac mac = Mac.getInstance("");
		    mac.init(signingKey);

		    // Compute the hmac on input data bytes
		    byte[] rawHmac = mac.doFinal(data.getBytes());

		    // Base64URL-encode the hmac
		    String b64 = Base64URLHelper.encodeToString(rawHmac);

			// Returns the raw MAC in Base64URL form; an encoding, key or algorithm failure is
			// caught as Exception and wrapped.
			return b64;
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw new AuthException(DiscoveryData.xorDecode(""));
		}
	}
}
