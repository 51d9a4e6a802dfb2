/*
 * Manages per-account key material, keeping it in static fields shared by every instance; each
 * instance holds only the Android Context used to open SecureKeyStore and AuthDataStore. importKey
 * encrypts an input blob with a 16-byte key cut from KeyRequestBuilder output and then splits the
 * result. Blob bytes 8 onward, behind the key's second 8 bytes, are encrypted by SecureKeyStore
 * into keyBlob, and blob bytes 0..7, behind the key's first 8 bytes, become sessionKey.
 * signRegistration signs a hash of registration data together with sessionKey, and commitAuthInfo
 * or updateToken later persist keyBlob under the account; commitAuthInfo also needs
 * setAuthPending(true) after the import. decryptKeyBlob, decryptToken and decodeSignedToken read
 * back stored or SecureKeyStore-encrypted data and rely on accountId having been set first.
 */
package com.dalleria.wellavik.onepass.sdk.tokenmanager;

import android.content.Context;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.KeyRequestBuilder;
import com.dalleria.wellavik.onepass.sdk.common.ByteArrayWiper;
import com.dalleria.wellavik.onepass.sdk.structs.OpStrings;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

public class OPAuthKeyManager {

	private final static String LOG_TAG = "OPAuthKeyManager";
	
	public final static int FLAG_PRIMARY = 1;
	
	public final static int FLAG_SECONDARY = 2;

	public final static byte[] EMPTY_BYTES = new byte[0];



	/**
	 * Static, so one value serves all instances. checkAndDerive sets it to 16 bytes, or
	 * initKeyMaterial sets it. signRegistration reads it and returns null if it is still null.
	 */
	private static byte[] sessionKey = null;

	/**
	 * SecureKeyStore output written by decryptAndStore. commitAuthInfo and updateToken refuse to
	 * run with code 6056 while it is null or empty, and otherwise store it Base64URL-encoded.
	 */
	private static byte[] keyBlob = null;
	
	/**
	 * Set only through setAccountInfo. decodeSignedToken hashes it with the host id, and
	 * decryptKeyBlob and decryptToken use it to look up the stored blob.
	 */
	private static String accountId = null;

	private Context context;

	private static int keyVersion = 1;
	/**
	 * Cleared by decryptAndStore, commitAuthInfo and updateToken, and set only through
	 * setAuthPending, so a caller must set it after importKey for commitAuthInfo to pass its 6055
	 * check.
	 */
	private static boolean authPending = false;

	public final static int KEY_LENGTH_BYTES = 32;
	public static final int BLOCK_SIZE_BYTES = 16;


	private final static String KEY_ALIAS = "onepassalias";

	/**
	 * importKey encodes the 16 key characters with this charset; UTF-8 gives exactly 16 bytes only
	 * when all of them are ASCII.
	 */
	public static String charsetName = "UTF-8";
	
	public OPAuthKeyManager(Context context) {

		this.context = context;
	}

	public static String getAccountId() {
		return accountId;
	}

	public static void setAuthPending(boolean pending) {
		authPending = pending;
	}

	public int getKeyVersion() {
		return keyVersion;
	}

	/**
	 * Writes both static fields at once, so every instance sees the new account; importKey calls
	 * this with version 0.
	 */
	public static void setAccountInfo(String userId, int version) {

		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
		OnePassLogger.i(LOG_TAG, OpStrings.decode(""),
				SendUAFResponse.decodeString("") + userId);
		OnePassLogger.i(LOG_TAG, OpStrings.decode(""),
				SendUAFResponse.decodeString("") + version);
		accountId = userId;
		keyVersion = version;

		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
	}

	public void importKey(String setUserId, byte[] inputBlob)
			throws OPException {

		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),
				OpStrings.decode("") + setUserId);

		String aesKeyValue = null;
		byte[] aesKey = null;

		try {
			// substring throws when build returns fewer than 16 characters, and a null result
			// throws on the call; both reach the catch and become code 6095.
			aesKeyValue = new KeyRequestBuilder().build();
			aesKey = aesKeyValue.substring(0, BLOCK_SIZE_BYTES).getBytes(charsetName);
		} catch (Exception e) {
			OnePassLogger.e(LOG_TAG, SendUAFResponse.decodeString(""),
					OpStrings.decode("") + e.getMessage());
			throw new OPException(e.getMessage(), 6095);
		}

		if (aesKey == null) {
			OnePassLogger.e(LOG_TAG, SendUAFResponse.decodeString(""),
					OpStrings.decode(""));
			throw new OPException(SendUAFResponse.decodeString(""),
					6052);
		}

		AesCipher aes = new AesCipher();

		// The same key is later split into halves by the two calls below, so it must be at least
		// 16 bytes long.
		byte[] encryptedBlob = aes.encrypt(inputBlob, aesKey);

		if (encryptedBlob == null) {
			OnePassLogger.e(LOG_TAG, OpStrings.decode(""),
					SendUAFResponse.decodeString(""));
			throw new OPException(OpStrings.decode(""),
					6051);
		}

		setAccountInfo(setUserId, 0);


		// decryptAndStore runs first and replaces keyBlob. A blob of 1 to 7 bytes makes it throw
		// NegativeArraySizeException, which is not wrapped in an OPException.
		boolean ret = decryptAndStore(null, encryptedBlob, aesKey);

		if (!ret) {
			OnePassLogger.e(LOG_TAG, SendUAFResponse.decodeString(""),
					OpStrings.decode(""));
			throw new OPException(SendUAFResponse.decodeString(""),
					6053);
		}

		// sessionKey comes from the other bytes of the same blob and key; if this step fails,
		// keyBlob has already been replaced.
		ret = checkAndDerive(null, encryptedBlob, aesKey);
		if (!ret) {
			OnePassLogger.e(LOG_TAG, OpStrings.decode(""),
					SendUAFResponse.decodeString(""));
			throw new OPException(OpStrings.decode(""),
					6054);
		}


	}
	
	// Returns key2 followed by key1; keyMaterial is not used.
	public byte[] joinBytes(RSAPublicKey keyMaterial, byte[] key1, byte[] key2) {
		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));

		byte[] temp = null;
		// Both arrays must be non-null; the result length is their sum, e.g. 8 + 8 = 16 for the
		// session key.
		temp = new byte[key1.length + key2.length];

		Arrays.fill(temp, (byte) 0);

		System.arraycopy(key2, 0, temp, 0, key2.length);
		System.arraycopy(key1, 0, temp, key2.length, key1.length);

		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
		return temp;

	}

	// The session key is built from the first 8 bytes of the AES key and of the encrypted blob.
	private boolean checkAndDerive(RSAPublicKey keyMaterial, byte[] encryptedBlob, byte[] aesKey) throws OPException {

		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));

		if(encryptedBlob == null || encryptedBlob.length <=0){
			OnePassLogger.w(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
			OnePassLogger.d(LOG_TAG,OpStrings.decode(""), SendUAFResponse.decodeString(""));
			return false;
		}
		if(aesKey == null || aesKey.length <=0){
			OnePassLogger.w(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
			OnePassLogger.d(LOG_TAG,OpStrings.decode(""), SendUAFResponse.decodeString(""));
			return false;
		}
		byte[] k = new byte[8];
		// Example: key bytes a0..a15 and blob bytes b0..bn give sessionKey a0..a7 followed by
		// b0..b7, because joinBytes puts its last argument first. Either input shorter than 8
		// bytes throws an index exception.
		System.arraycopy(aesKey, 0, k, 0, 8);
		byte[] p = new byte[8];
		System.arraycopy(encryptedBlob, 0, p, 0, 8);

		sessionKey = null;
		byte[] derived = null;

		derived = joinBytes(null, p, k);

		sessionKey = derived;

		if (sessionKey == null) {
			OnePassLogger.w(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
			OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
			return false;
		}
		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
		return true;
	}

	// Joins the rest of the encrypted blob with bytes 8..16 of the AES key and stores the result encrypted.
	private boolean decryptAndStore(RSAPublicKey keyMaterial, byte[] encryptedBlob, byte[] aesKey) throws OPException {

		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));

		if(encryptedBlob == null || encryptedBlob.length <=0){
			OnePassLogger.w(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
			OnePassLogger.d(LOG_TAG,SendUAFResponse.decodeString(""), OpStrings.decode(""));
			return false;
		}
		if(aesKey == null || aesKey.length <=0){
			OnePassLogger.w(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
			OnePassLogger.d(LOG_TAG,SendUAFResponse.decodeString(""), OpStrings.decode(""));
			return false;
		}
		byte[] k = new byte[8];
		// aesKey needs at least 16 bytes; bytes 8..15 become the prefix of the stored value, since
		// joinBytes places k before e.
		System.arraycopy(aesKey , 8, k, 0, 8);

		// For a 40-byte blob, e holds bytes 8..39 and the plaintext handed to SecureKeyStore is 8
		// + 32 = 40 bytes.
		byte[] e = new byte[encryptedBlob.length - 8];
		System.arraycopy(encryptedBlob, 8, e, 0, encryptedBlob.length - 8);

		byte[] derived = null;
		derived = joinBytes(null, e, k);

		SecureKeyStore uniqDataStore = new SecureKeyStore(context);

		boolean ret = false;

		// Cleared before encryption, whatever its result, so a fresh import needs
		// setAuthPending(true) again before commitAuthInfo.
		authPending = false;

		ByteArrayWiper.wipe(keyBlob);

		// A null result leaves keyBlob null, so later commitAuthInfo and updateToken calls fail
		// with 6056.
		keyBlob = uniqDataStore.encrypt(derived);

		if(keyBlob==null){
			OnePassLogger.w(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
			OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
		} else {
			ret = true;
			OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
		}

		return ret;
	}

	/**
	 * Returns the Base64URL signature over the hashed registration data plus sessionKey, or null
	 * on any failure.
	 */
	public String signRegistration(byte[] keyID, String facetID, String fcParam) {
		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
		OnePassLogger.i(LOG_TAG, OpStrings.decode(""),
				SendUAFResponse.decodeString("") + facetID);
		OnePassLogger.i(LOG_TAG, OpStrings.decode(""),
				SendUAFResponse.decodeString("") + fcParam);

		byte[] signature = null;
		try {
			SecureKeyStore sks = new SecureKeyStore(context);
			PublicKey publicKey = sks.getPublicKey();
			if (publicKey == null) {
				OnePassLogger.w(LOG_TAG, OpStrings.decode(""),
						SendUAFResponse.decodeString(""));
				OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
				return null;
			}

			// The public key enters as Base64URL text bytes, while fcParam is decoded from
			// Base64URL to raw bytes and facetID is taken as UTF-8.
			byte[] PKV2 = Base64URLHelper.encode(publicKey.getEncoded());
			byte[] facetID2 = facetID.getBytes("UTF-8");
			byte[] fcParam2 = Base64URLHelper.decode(fcParam);
			OnePassLogger.printHex(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""),publicKey.getEncoded());
			OnePassLogger.printHex(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""),facetID2);
			OnePassLogger.printHex(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""),fcParam2);

			byte[] serverData = new byte[PKV2.length + facetID2.length + fcParam2.length];

			System.arraycopy(PKV2, 0, serverData, 0, PKV2.length);
			System.arraycopy(facetID2, 0, serverData, PKV2.length, facetID2.length);
			System.arraycopy(fcParam2, 0, serverData, (PKV2.length + facetID2.length), fcParam2.length);

			OnePassLogger.printHex(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""),serverData);

			byte[] serverDataSHA256 = RaonUtil.SHA256(serverData);

			byte[] signData = null;

			// hash || session key length || session key
			signData = new byte[serverDataSHA256.length + 1 + sessionKey.length];

			System.arraycopy(serverDataSHA256, 0, signData, 0, serverDataSHA256.length);
			// Only the low 8 bits of the length are kept; with a 32-byte digest and the 16-byte
			// key from checkAndDerive, signData is 32 + 1 + 16 = 49 bytes with 0x10 at index 32.
			signData[serverDataSHA256.length] = (byte)(sessionKey.length & 0xff);
			System.arraycopy(sessionKey, 0, signData, serverDataSHA256.length + 1, sessionKey.length);


			// Signing uses the static SecureKeyStore.sign with the caller's keyID. Any exception,
			// including a null sessionKey or a malformed fcParam, is caught and turned into a null
			// return.
			signature = SecureKeyStore.sign(keyID, signData);

		} catch (Exception e) {
			OnePassLogger.e(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString("")+e.getMessage());
			OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
			return null;
		}
		String signature_string = null;
		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
		signature_string = Base64URLHelper.encodeToString(signature);
		return signature_string;
	}

	


	public void storeAuthInfo(String setUserId, String salt, String config, String keyType, String keyMaterial) {

		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));

		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),
				OpStrings.decode("") + setUserId);
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + salt);
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + config);
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + keyType);
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + keyMaterial);

		AuthDataStore accountinfoStore = new AuthDataStore(context);
		// Removing first makes saveAccount replace any earlier record for this user.
		accountinfoStore.removeAccount(setUserId);

		// The literal text null fills the slot where commitAuthInfo and updateToken put the
		// encoded keyBlob, and salt fills the slot commitAuthInfo gives to encBlob.
		accountinfoStore.saveAccount(setUserId, "null", salt, config, keyType, keyMaterial);

		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));

	}

	public void commitAuthInfo(String setUserId, String encBlob, String config, String keyType, String keyMaterial) throws OPException {

		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));

		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),
				OpStrings.decode("") + setUserId);
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),
				OpStrings.decode("") + encBlob);
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + config);
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + keyType);
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + keyMaterial);

		// Both guards run before any store change: a missing keyBlob gives 6056, and authPending
		// still false gives 6055.
		if (keyBlob == null || keyBlob.length <= 0) {
			OnePassLogger.e(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + keyMaterial);
			throw new OPException(SendUAFResponse.decodeString(""),
					6056);
		}
		if (!authPending) {
			OnePassLogger.e(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString("")+keyMaterial);
			throw new OPException(OpStrings.decode(""),
					6055);
		}


		AuthDataStore accountinfoStore = new AuthDataStore(context);
		accountinfoStore.removeAccount(setUserId);
		// The record is replaced with the Base64URL keyBlob, and authPending is cleared so a
		// further commit needs setAuthPending(true) again.
		accountinfoStore.saveAccount(setUserId, Base64URLHelper.encodeToString(keyBlob), encBlob, config, keyType,keyMaterial);
		authPending = false;

		ByteArrayWiper.wipe(keyBlob);

		OnePassLogger.d(LOG_TAG,SendUAFResponse.decodeString(""), OpStrings.decode(""));
	}
	
	public void selectAccount(String setUserId) {
		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
		OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""), OpStrings.decode("") + setUserId);

		
		AuthDataStore accountInfoStore = new AuthDataStore(context);

		// A setUserId equal to the string from SendUAFResponse.decodeString removes every account;
		// any other value, null included, goes to removeAccount.
		if (SendUAFResponse.decodeString("").equals(setUserId)) {
			accountInfoStore.removeAllAccounts();
		} else {
			accountInfoStore.removeAccount(setUserId);
		}

		ByteArrayWiper.wipe(keyBlob);

		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
	}

	


	public String decodeSignedToken(byte[] signedToken, String hostID) throws OPException {
		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),
				SendUAFResponse.decodeString(""));
		OnePassLogger.i(LOG_TAG, OpStrings.decode(""),
				SendUAFResponse.decodeString("") + hostID);

		String accessToken = null;


		try {
			SecureKeyStore sks = new SecureKeyStore(context);
			// The decrypted text must hold 33 bytes plus the token length; anything shorter throws
			// inside the try and is reported as 6039.
			byte[] plainText = sks.decrypt(signedToken);

			// If accountId is still null, string concatenation hashes the text null followed by
			// hostID.
			byte[] signingSystemID = RaonUtil.SHA256((getAccountId() + hostID).getBytes("UTF-8"));

			// plain text: 32-byte system id, 1-byte token length, token
			byte[] systemID = new byte[32];
			System.arraycopy(plainText, 0, systemID, 0, 32);


			OnePassLogger.printHex(LOG_TAG, OpStrings.decode(""),
					SendUAFResponse.decodeString(""), signingSystemID);
			OnePassLogger.printHex(LOG_TAG, OpStrings.decode(""),
					SendUAFResponse.decodeString(""), systemID);

			// The 6040 exception is rethrown unchanged by the first catch rather than re-coded as
			// 6039.
			if (!Arrays.equals(systemID, signingSystemID) ) {
				OnePassLogger.i(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
				OnePassLogger.d(LOG_TAG, OpStrings.decode(""), SendUAFResponse.decodeString(""));
				throw new OPException(OpStrings.decode(""), 6040);
			}
		

			byte[] accessTokenLen = new byte[1];
			accessTokenLen[0] = plainText[32];

			// The mask makes the length unsigned, so byte 0x90 means 144 token bytes, not -112.
			// Example: byte 32 = 0x14 copies plainText[33..52] as a 20-byte token.
			byte[] ttemp = new byte[accessTokenLen[0] & 0xff];
			System.arraycopy(plainText, 33, ttemp, 0, ttemp.length);

			accessToken = Base64URLHelper.encodeToString(ttemp);

			OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""), OpStrings.decode("") +accessTokenLen[0]);
			OnePassLogger.i(LOG_TAG, SendUAFResponse.decodeString(""), OpStrings.decode(""));
		} catch (OPException e) {
			OnePassLogger.e(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + e.getMessage());
			OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
			throw e;

		} catch (Exception e) {
			OnePassLogger.e(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode("") + e.getMessage());
			OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
			throw new OPException(e.getMessage(), 6039);
		}

		OnePassLogger.d(LOG_TAG, SendUAFResponse.decodeString(""),OpStrings.decode(""));
		return accessToken;
	}

	public byte[] decryptKeyBlob(String cipherText) throws OPException {
		AuthDataStore accountInfoStore = new AuthDataStore(context);
		// The blob is looked up by the static accountId, so setAccountInfo or importKey must run
		// first.
		String sessionBase64 = accountInfoStore.getKeyBlob(getAccountId());

		byte[] result = null;
		try {
			SecureKeyStore sks = new SecureKeyStore(context);
			byte[] defaultSessKey = sks.decrypt(Base64URLHelper.decode(sessionBase64));

			byte[] cipherBytes = Base64URLHelper.decode(cipherText);

			// IV and cipher text are interleaved from the stored key and the input
			byte[] tempIv = new byte[BLOCK_SIZE_BYTES];
			// tempIv takes cipherBytes[0..7] then key[0..7]; tempCipher takes cipherBytes[8..15]
			// then key[8..]. Example: a 16-byte input and a 40-byte key give a 40-byte tempCipher.
			// Longer inputs leave zeros at its tail, and inputs under 16 bytes throw and are
			// reported as 6044.
			byte[] tempCipher = new byte[cipherBytes.length + defaultSessKey.length - BLOCK_SIZE_BYTES];

			System.arraycopy(cipherBytes, 0, tempIv, 0, BLOCK_SIZE_BYTES/2);
			System.arraycopy(defaultSessKey, 0, tempIv, BLOCK_SIZE_BYTES/2, BLOCK_SIZE_BYTES/2);
			System.arraycopy(cipherBytes, BLOCK_SIZE_BYTES/2, tempCipher, 0, BLOCK_SIZE_BYTES/2);
			System.arraycopy(defaultSessKey, BLOCK_SIZE_BYTES/2, tempCipher, BLOCK_SIZE_BYTES/2, defaultSessKey.length - BLOCK_SIZE_BYTES/2);

			AesCipher aes = new AesCipher();
			// An OPException thrown here passes through unchanged; any other exception becomes
			// 6044.
			result = aes.decrypt(tempCipher, tempIv);

		} catch (OPException e) {
			OnePassLogger.e(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString("")+e.getMessage());
			OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
			throw e;
		} catch (Exception e) {
			OnePassLogger.e(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString("")+e.getMessage());
			OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
			throw new OPException(e.getMessage(), 6044);
		}
		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
		return result;
	}

	public String decryptToken(String cipherText) throws OPException {
		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
		OnePassLogger.i(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString("") + cipherText);

		AuthDataStore accountInfoStore = new AuthDataStore(context);
		String sessionBase64 = accountInfoStore.getKeyBlob(getAccountId());

		String result = null;
		try {
			SecureKeyStore sks = new SecureKeyStore(context);
			byte[] defaultSessKey = sks.decrypt(Base64URLHelper.decode(sessionBase64));

			byte[] cipherBytes = Base64URLHelper.decode(cipherText);

			byte[] tempIv = new byte[BLOCK_SIZE_BYTES];

			// Here every input byte is used: tempCipher is cipherBytes without its last 8 bytes
			// followed by the key without its last 8. Example: a 24-byte input and a 40-byte key
			// give 16 + 32 = 48 bytes, and tempIv is input[16..23] then key[32..39]. Inputs under
			// 8 bytes throw.
			byte[] tempCipher = new byte[cipherBytes.length + defaultSessKey.length - BLOCK_SIZE_BYTES];



			// IV is built from the last 8 bytes of the input and of the stored key
			System.arraycopy(cipherBytes, cipherBytes.length - BLOCK_SIZE_BYTES/2, tempIv, 0, BLOCK_SIZE_BYTES/2);
			System.arraycopy(defaultSessKey, defaultSessKey.length - BLOCK_SIZE_BYTES/2, tempIv, BLOCK_SIZE_BYTES/2, BLOCK_SIZE_BYTES/2);

			System.arraycopy(cipherBytes, 0, tempCipher, 0, cipherBytes.length - BLOCK_SIZE_BYTES/2);
			System.arraycopy(defaultSessKey, 0, tempCipher, cipherBytes.length - BLOCK_SIZE_BYTES/2, defaultSessKey.length - BLOCK_SIZE_BYTES/2);

			AesCipher aes = new AesCipher();
			byte[] temp = aes.decrypt(tempCipher, tempIv);

			// new String uses the platform default charset. The single catch also wraps any
			// OPException from decryption into a new 6044.
			result = new String(temp);

		} catch (Exception e) {
			OnePassLogger.e(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString("")+e.getMessage());
			OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));

			throw new OPException(e.getMessage(), 6044);
		}

		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));
		return result;

	}


	public boolean initKeyMaterial(RSAPublicKey keyMaterial, byte[] assertion, byte[] AES256Key) {

		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));

		boolean result = false;
		try {

			byte[] temp = new byte[assertion.length + AES256Key.length];

			Arrays.fill(temp, (byte) 0);


			// firstHalfLen is half the assertion length rounded down, minus one more when the
			// length is odd: 4 gives 2 and 5 gives 1.
			int firstHalfLen = assertion.length / 2;
			if (assertion.length % 2 != 0)
				firstHalfLen--;

			// The key copy below overwrites temp from index firstHalfLen on, so only
			// assertion[0..firstHalfLen) survives in the result.
			System.arraycopy(assertion, 0, temp, 0, assertion.length - firstHalfLen);

			int secondHalfLen = AES256Key.length / 2;
			if (AES256Key.length % 2 != 0)
				secondHalfLen--;

			// Example: a 4-byte assertion and a 32-byte key give secondHalfLen 16, and the 18
			// bytes kept are assertion[0..1] followed by key[0..15].
			System.arraycopy(AES256Key, 0, temp, firstHalfLen, AES256Key.length - secondHalfLen);

			byte[] argumentBytes = new byte[firstHalfLen + secondHalfLen];
			System.arraycopy(temp, 0, argumentBytes, 0, firstHalfLen + secondHalfLen);
			
			// sessionKey is replaced before SecureKeyStore is constructed, so an exception from
			// that constructor returns false with the new key already in place. Null arguments
			// also end in false, before sessionKey changes.
			sessionKey = argumentBytes;

			new SecureKeyStore(context);

			result = true;
		} catch (Exception e) {
			OnePassLogger.e(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString("")+e.getMessage());
		}

		OnePassLogger.d(LOG_TAG, OpStrings.decode(""),SendUAFResponse.decodeString(""));

		return result;

	}

	/** Keeps the device-held half of the token key of a finished token save under the account, with the service ids. */
	public void updateToken(String setUserId, String siteId, String svcId, String loginId, String deviceId) throws OPException {
		// Unlike commitAuthInfo, authPending is not checked, only a non-empty keyBlob. loginId,
		// siteId, svcId and deviceId fill the slots commitAuthInfo uses for encBlob, config,
		// keyType and keyMaterial.
		if (keyBlob == null || keyBlob.length <= 0) {
			throw new OPException(SendUAFResponse.decodeString(""), 6056);
		}
		AuthDataStore accountinfoStore = new AuthDataStore(context);
		accountinfoStore.removeAccount(setUserId);
		accountinfoStore.saveAccount(setUserId, Base64URLHelper.encodeToString(keyBlob), loginId, siteId, svcId, deviceId);
		authPending = false;
		ByteArrayWiper.wipe(keyBlob);
	}
}
