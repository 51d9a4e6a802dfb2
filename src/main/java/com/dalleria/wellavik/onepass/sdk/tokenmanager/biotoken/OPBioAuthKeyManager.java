/*
 * Imports a secret under a biometric key name, splits its AES ciphertext and its one-time 16-byte
 * key into halves, keeps one recombined half sealed by SecureKeyStore (keyBlob) and holds the
 * other in memory (derivedKey). updateRecord writes keyBlob as Base64URL text into the
 * OPBioSQLiteOpenHandler row for keyName, and signData appends derivedKey to a SHA-256 digest
 * before signing. unwrapSecret later reads that row, gets the missing halves from extractCertId
 * (setSalt and setUserKey must come first), rebuilds key and ciphertext, and decrypts. State lives
 * in one shared instance from getInstance and is reset by clearSession or Release.
 */
package com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken;

import android.content.Context;
import android.util.Base64;

import com.priretec.fido.uaf.auth.crypto.SECP256K1;
import com.priretec.fido.uaf.metadata.rgbPalletteEntry;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPByteUtils;
import com.dalleria.crypto.KSHex;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLibrary;
import com.dalleria.ksw.RSKSWUtils;
import com.dalleria.wellavik.onepass.biocertmanager.OPBioSQLiteOpenHandler;
import com.dalleria.wellavik.onepass.sdk.c.DataManager;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.KeyRequestBuilder;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.SecureKeyStore;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.AesCipher;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * Per-session fields fill in order: importKey sets keyName, pendingData, keyBlob and derivedKey,
 * and only then can updateRecord and signData use them.
 */
public class OPBioAuthKeyManager {
    // 32 byte
    public static final int THIRTY_TWO = 32;
    // 16 byte
    public static final int SIXTEEN = 16;
    // empty byte[]
    public static final byte[] EMPTY_BYTES = {};
    public static final int TWO = 2;
    // 1 byte
    public static final int ONE = 1;
    /**
     * Passed as literal text into each placeholder column by resetRecord, so those columns get the
     * string null rather than a missing value.
     */
    public static final String NULL_TEXT = "null";
    /**
     * Charset for the session key in importKey, the message bytes in signData and the key-name
     * hash input in extractCertId.
     */
    public static final String ENCODING_UTF8 = "UTF-8";
    
    private static final String LOG_TAG = "OPBioAuthKeyManager";
    
    private static final String KEY_ALIAS = "onepassaliasBio";
    
    private Context context;
    /**
     * Read only by loadCertificate's logging branch; set through setCertInfo.
     */
    private AdditionalCertInfoContext certInfo;
    
    private static OPBioAuthKeyManager instance;
    
    /**
     * Encrypted record that extractCertId opens with SecureKeyStore; set by setSalt and read only
     * through unwrapSecret.
     */
    private byte[] salt;
    /**
     * SecureKeyStore-encrypted copy of the last imported secret; takePendingData returns it
     * decrypted once and then clears it.
     */
    private byte[] pendingData;
    
    /**
     * Sixteen bytes from verifyAndDerive, the first half of the session key then the first 8
     * ciphertext bytes; signData appends it after the digest.
     */
    private byte[] derivedKey = null;
    
    /**
     * Row key for updateRecord, unwrapSecret, loadCertificate and loadEncPrivateKey; importKey
     * sets it through setKeyName.
     */
    private String keyName;
    
    /**
     * SecureKeyStore-encrypted second key half plus ciphertext tail, built by decryptAndStoreKey
     * and dropped by updateRecord once written.
     */
    private byte[] keyBlob;
    
    // field, variable 생성자
    public OPBioAuthKeyManager(Context context) {
        // Starts with no key, pending data or blob; being public, an instance made here is
        // separate from the shared one returned by getInstance.
        this.derivedKey = null;
        this.keyName = null;
        this.pendingData = null;
        this.keyBlob = null;
        this.context = context;
    }
    
    // instance 생성자
    public static OPBioAuthKeyManager getInstance(Context context) {
        // Lazy singleton without locking: the Context matters only on the first call, and later
        // calls return the same object whatever Context they pass.
        if (instance == null)
            instance = new OPBioAuthKeyManager(context);
        
        return instance;
    }
    
    private String cachedValue;
    
    /**
     * Appended to the key name before hashing in extractCertId; set by setUserKey.
     */
    private String userKey;
    
    
    public String getKeyName() {
        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""));

        // A missing name only logs a warning; null is still returned, and string concatenation in
        // extractCertId turns it into the text null before hashing.
        if (keyName == null || keyName.isEmpty()) {
            OnePassLogger.w(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""));
        }

        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""));
        return keyName;
    }
    
    
    public void setKeyName(String keyName) {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + keyName); //$NON-NLS-1$ //$NON-NLS-2$

        // Switching the name redirects later reads and updates to another row; keyBlob and
        // derivedKey from an earlier import stay as they are.
        this.keyName = keyName;

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
    }
    
    
    public void importKey(String name, byte[] impKey) throws OPException {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + name); //$NON-NLS-1$ //$NON-NLS-2$

        byte[] importKey;
        try {
            // The session AES key is the first 16 characters of the builder's string as UTF-8; a
            // shorter string makes substring throw, which becomes OPException 6095. ASCII
            // characters give exactly the 16 bytes the splits below rely on.
            importKey = (new KeyRequestBuilder().build()).substring(0, SIXTEEN).getBytes(OPBioAuthKeyManager.ENCODING_UTF8);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            throw new OPException(e.getMessage(), 6095);
        }
        if (importKey == null) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            throw new OPException(SECP256K1.xorDecode(""), 6052);
        }

        // The secret is encrypted with the session key; the ciphertext is never kept whole, only
        // split between keyBlob and derivedKey below.
        byte[] encKey = new AesCipher().encrypt(impKey, importKey);
        if (encKey == null) {
            OnePassLogger.e(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            throw new OPException(rgbPalletteEntry.decodeString(""), 6051);
        }

        // The name and a sealed copy of the raw secret are set before the split, so they remain
        // set even if a later step throws.
        setKeyName(name);
        setPendingData(impKey);

        // Seals bytes 8 to 15 of the session key together with the ciphertext from byte 8 onward;
        // failure gives OPException 6053.
        boolean ret = decryptAndStoreKey(null, encKey, importKey);
        if (!ret) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            throw new OPException(SECP256K1.xorDecode(""), 6053);
        }

        // Keeps key bytes 0 to 7 and ciphertext bytes 0 to 7 in memory; failure gives OPException
        // 6054.
        boolean ret2 = verifyAndDerive(null, encKey, importKey);
        if (!ret2) {
            OnePassLogger.e(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            throw new OPException(rgbPalletteEntry.decodeString(""), 6054);
        }

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

    }


    /**
     * Returns importKey followed by keyData, so importKey always sits at offset 0; two 8-byte
     * inputs give 16 bytes with keyData at offsets 8 to 15. A null array throws
     * NullPointerException.
     */
    public byte[] concatBytes(RSAPublicKey pubKey, byte[] keyData, byte[] importKey) {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        byte[] concatedBytes = new byte[importKey.length + keyData.length];
        Arrays.fill(concatedBytes, (byte)0x00);
        System.arraycopy(importKey, 0, concatedBytes, 0, importKey.length);
        System.arraycopy(keyData, 0, concatedBytes, importKey.length, keyData.length);

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        return concatedBytes;
    }
    
    
    /**
     * Builds derivedKey from the first EIGHT bytes of importKey and then of
     * certValueAbsorbedBytes. Null or empty input returns false, but a non-empty array shorter
     * than EIGHT makes System.arraycopy throw instead. For session key k and ciphertext c,
     * derivedKey is k[0..7] followed by c[0..7], 16 bytes.
     */
    private boolean verifyAndDerive(RSAPublicKey pubKey, byte[] certValueAbsorbedBytes,
            byte[] importKey) {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        if (certValueAbsorbedBytes == null || certValueAbsorbedBytes.length <= 0) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return false;
        }
        if (importKey == null || importKey.length <= 0) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return false;
        }


        byte[] importKeyValueA = new byte[EIGHT];
        System.arraycopy(importKey, 0, importKeyValueA, 0, EIGHT);
        byte[] certValue = new byte[EIGHT];
        System.arraycopy(certValueAbsorbedBytes, 0, certValue, 0, EIGHT);

        // Cleared first so an earlier import's value cannot survive if concatBytes throws.
        derivedKey = null;
        derivedKey = concatBytes(null, certValue, importKeyValueA);

        if (derivedKey == null) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return false;
        }

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        return true;
    }
    
    
    /**
     * Joins bytes 8 to 15 of importKey with every ciphertext byte from index 8, key half first,
     * and seals the result with SecureKeyStore into keyBlob. importKey needs at least 16 bytes and
     * the ciphertext at least 8. A 32-byte ciphertext gives a sealed plaintext of 8 + 24 = 32
     * bytes.
     */
    private boolean decryptAndStoreKey(RSAPublicKey pubKey, byte[] certValueAbsorbedBytes,
            byte[] importKey) throws OPException {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        if (certValueAbsorbedBytes == null || certValueAbsorbedBytes.length <= 0) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return false;
        }
        if (importKey == null || importKey.length <= 0) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return false;
        }


        byte[] importKeyValueB = new byte[EIGHT];
        System.arraycopy(importKey, EIGHT, importKeyValueB, 0, EIGHT);
        // A ciphertext of exactly 8 bytes leaves an empty tail here, so only the key half is
        // sealed.
        byte[] certValue = new byte[certValueAbsorbedBytes.length - EIGHT];
        System.arraycopy(certValueAbsorbedBytes, EIGHT, certValue, 0, certValue.length);
        byte[] certValueEnc = concatBytes(null, certValue, importKeyValueB);

        SecureKeyStore ks = new SecureKeyStore(context, true);

        // Receives the previous blob before the field is replaced below.
        OPByteUtils.initByteArray(keyBlob);

        keyBlob = ks.encrypt(certValueEnc);
        if (keyBlob == null) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return false;
        }

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        return true;
    }
    
    
    /**
     * Signs SHA-256 over the Base64URL text of the SecureKeyStore public key, the UTF-8 message
     * and the Base64URL-decoded nonce, followed by a length byte and derivedKey, and returns
     * Base64URL text. Returns null when there is no public key or any step throws, including a
     * null derivedKey when no import has run on this object.
     */
    public String signData(byte[] key, String message, String nonce) {
        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$ //$NON-NLS-2$
        byte[] retVal = null;
        try {
            SecureKeyStore mSecureKeyStore = new SecureKeyStore(this.context, true);

            PublicKey pubKey = mSecureKeyStore.getPublicKey();
            if (pubKey == null) {
                OnePassLogger.w(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$ //$NON-NLS-2$
                OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
            byte[] pubKeyEnc = Base64URLHelper.encode(pubKey.getEncoded());
            byte[] messageEnc = message.getBytes(ENCODING_UTF8);
            byte[] nonceDec = Base64URLHelper.decode(nonce);

            OnePassLogger.printHex(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""), pubKey.getEncoded()); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.printHex(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""), messageEnc); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.printHex(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""), nonceDec); //$NON-NLS-1$ //$NON-NLS-2$

            // The pieces go in the order public key, message, nonce; for example 100 + 20 + 32
            // bytes give a 152-byte buffer before hashing.
            byte[] concatBuf = new byte[pubKeyEnc.length + messageEnc.length + nonceDec.length];
            System.arraycopy(pubKeyEnc, 0, concatBuf, 0, pubKeyEnc.length);
            System.arraycopy(messageEnc, 0, concatBuf, pubKeyEnc.length, messageEnc.length);
            System.arraycopy(nonceDec, 0, concatBuf, pubKeyEnc.length + messageEnc.length, nonceDec.length);

            OnePassLogger.printHex(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""), concatBuf); //$NON-NLS-1$ //$NON-NLS-2$

            concatBuf = RaonUtil.SHA256(concatBuf);
            // Layout is the 32-byte digest, one byte holding derivedKey's length, then derivedKey;
            // a 16-byte derivedKey gives 32 + 1 + 16 = 49 bytes with the value 16 at index 32.
            byte[] pre = new byte[concatBuf.length + ONE + derivedKey.length];
            System.arraycopy(concatBuf, 0, pre, 0, concatBuf.length);
            pre[concatBuf.length] = (byte)derivedKey.length;
            System.arraycopy(derivedKey, 0, pre, concatBuf.length + 1, derivedKey.length);
            // Signs with the caller's key argument; the public key hashed above comes from the
            // SecureKeyStore instance instead.
            byte[] signature = SecureKeyStore.sign(key, pre);
            OnePassLogger.printHex(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""), pre); //$NON-NLS-1$ //$NON-NLS-2$
            retVal = signature;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, rgbPalletteEntry.decodeString(""), new StringBuilder().append(SECP256K1.xorDecode("")).append(e.getMessage()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            return null;
        }

        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$

        String value = Base64URLHelper.encodeToString(retVal);
        return value;
    }
    
    
    /**
     * Runs delete before insert, so any existing row for certId is removed before the new one goes
     * in. Seven data columns get NULL_TEXT and the rest take the current locale, app name, app
     * version and device id.
     */
    public void resetRecord(String certId) {
        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + certId); //$NON-NLS-1$ //$NON-NLS-2$

        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);

        oh.delete(certId);
        oh.insert(certId, NULL_TEXT, NULL_TEXT, NULL_TEXT, NULL_TEXT, NULL_TEXT, NULL_TEXT,
                NULL_TEXT, DataManager.getLocale(), DataManager.getAppName(), DataManager.getAppVersion(), PhoneInfo.getDeviceId(context));

        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
    }
    
    
    /**
     * Writes the keyBlob left by importKey, as Base64URL text, plus the four codes into the row
     * for keyName, so importKey must run first on the same object. keyBlob is then set to null, so
     * a later call without a new import has no blob to write.
     */
    public void updateRecord(String ctrlMapCode, final String authCtrlCode, final String regAppCode, final String authAppCode) {
        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + ctrlMapCode); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + authCtrlCode); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + regAppCode); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + authAppCode); //$NON-NLS-1$ //$NON-NLS-2$

        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);
        String encKeyBlob = Base64URLHelper.encodeToString(keyBlob);
        oh.update(keyName, encKeyBlob, ctrlMapCode, authCtrlCode, regAppCode, authAppCode);
        keyBlob = null;
        // Only logs stored certificates when logging is writable; the database is not changed
        // here.
        refreshCertificates();

        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
    }
    
    
    /**
     * Null or empty whereCase does nothing. A whereCase equal to the sentinel from
     * rgbPalletteEntry.decodeString deletes every row; any other value goes with certId to the
     * two-argument delete.
     */
    public void removeRecord(String whereCase, String certId) {
        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + whereCase); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + certId); //$NON-NLS-1$ //$NON-NLS-2$
        if (whereCase == null || whereCase.isEmpty()) {
            OnePassLogger.w(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            return;
        }

        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);
        if (rgbPalletteEntry.decodeString("").equals(whereCase)) {
            oh.deleteAll();
        } else {
            oh.delete(whereCase, certId);
        }

        refreshCertificates();

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
    }
    
    
    /**
     * All four codes must be non-empty, or nothing is deleted and no log refresh runs. A
     * ctrlMapCode equal to the sentinel from SECP256K1.xorDecode deletes every row, ignoring the
     * other codes; otherwise all four go to the four-argument delete.
     */
    public void removeRecordByFields(String ctrlMapCode, String authCtrlCode, String regAppCode, String authAppCode) {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + ctrlMapCode); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + authCtrlCode); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + regAppCode); //$NON-NLS-1$ //$NON-NLS-2$
        OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + authAppCode); //$NON-NLS-1$ //$NON-NLS-2$

        if (ctrlMapCode == null || ctrlMapCode.isEmpty()) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return;
        }
        if (authCtrlCode == null || authCtrlCode.isEmpty()) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return;
        }
        if (regAppCode == null || regAppCode.isEmpty()) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return;
        }
        if (authAppCode == null || authAppCode.isEmpty()) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return;
        }

        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);
        if (SECP256K1.xorDecode("").equals(ctrlMapCode)) {
            oh.deleteAll();
        } else {
            oh.delete(ctrlMapCode, authCtrlCode, regAppCode, authAppCode);
        }

        refreshCertificates();

        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
    }
    
    
    /**
     * Null or empty regAppCode does nothing; the sentinel value deletes every row; any other value
     * goes to the one-argument delete, the same overload resetRecord uses with a certId.
     */
    public void removeRecordByKey(String regAppCode) {
        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + regAppCode); //$NON-NLS-1$ //$NON-NLS-2$

        if (regAppCode == null || regAppCode.isEmpty()) {
            OnePassLogger.w(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            return;
        }

        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);
        if (rgbPalletteEntry.decodeString("").equals(regAppCode)) {
            oh.deleteAll();
        } else {
            oh.delete(regAppCode);
        }

        refreshCertificates();

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
    }
    
    
    /**
     * Decrypts salt with SecureKeyStore and expects 32 bytes equal to SHA-256 of keyName + userKey
     * in UTF-8, one length byte, then that many certId bytes, returned as Base64URL text. A digest
     * mismatch throws OPException 6040; other failures, such as a record shorter than 33 + len
     * bytes, become 6039. For len 16 the record needs at least 49 bytes and bytes 33 to 48 are
     * taken.
     */
    private String extractCertId(byte[] salt, String userKey) throws OPException {
        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
        OnePassLogger.i(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + userKey); //$NON-NLS-1$ //$NON-NLS-2$

        String retVal = null;
        try {

            SecureKeyStore ks = new SecureKeyStore(this.context, true);
            byte[] decryptedKey = ks.decrypt(salt);

            byte[] keyID = RaonUtil.SHA256((getKeyName() + userKey).getBytes(ENCODING_UTF8));
            byte[] tmp = new byte[THIRTY_TWO];

            System.arraycopy(decryptedKey, 0, tmp, 0, THIRTY_TWO);

            OnePassLogger.printHex(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""), keyID); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.printHex(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode(""), tmp); //$NON-NLS-1$ //$NON-NLS-2$

            if (!Arrays.equals(tmp, keyID)) {
                OnePassLogger.e(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
                OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
                throw new OPException(rgbPalletteEntry.decodeString(""), 6040);
            }

            // The length byte is signed: stored values 128 to 255 read as negative, the allocation
            // below throws, and the catch turns that into OPException 6039.
            int len = decryptedKey[THIRTY_TWO];

            byte[] certIdBytes = new byte[len];
            System.arraycopy(decryptedKey, THIRTY_TWO + OPBioAuthKeyManager.ONE, certIdBytes, 0, len);

            retVal = Base64URLHelper.encodeToString(certIdBytes);
            OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + len); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + retVal); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (OPException ce) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + ce.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            throw ce;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            throw new OPException(e.getMessage(), 6039);
        }

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        return retVal;
    }
    
    
    /**
     * Needs keyName, salt and userKey set. Opens the stored blob with SecureKeyStore and
     * interleaves it with the 16-byte decoded certId: AES key is certId[0..7] then blob[0..7],
     * ciphertext is certId[8..15] then blob[8..]. OPException codes from extractCertId pass
     * through unchanged; other errors become 6044.
     */
    public byte[] unwrapSecret() throws OPException {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        byte[] retVal = null;

        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);
        String keyBlob = oh.select(getKeyName());
        try {
            String certId = extractCertId(this.salt, this.userKey);

            SecureKeyStore ks = new SecureKeyStore(context, true);

            // An empty stored blob throws 6072; this check runs after extractCertId, so a certId
            // failure is reported first, and a null lookup result throws NullPointerException,
            // reported as 6044.
            if (keyBlob.isEmpty()) {
                OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
                OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
                throw new OPException(SECP256K1.xorDecode(""), 6072);
            }
            byte[] keyBlobDec = ks.decrypt(Base64URLHelper.decode(keyBlob));
            byte[] certIdDec = Base64URLHelper.decode(certId);

            byte[] optBlob = new byte[OPBioAuthKeyManager.SIXTEEN];

            // Sized as blob length + certId length - 16, which equals the blob length for a
            // 16-byte certId; a 32-byte blob gives a 32-byte ciphertext, 8 bytes from certId and
            // 24 from the blob.
            byte[] encBlob = new byte[keyBlobDec.length + certIdDec.length - OPBioAuthKeyManager.SIXTEEN];

            // When certId holds what verifyAndDerive placed in derivedKey, these four copies
            // rebuild exactly the session key and ciphertext from importKey, so decrypt returns
            // the imported secret.
            System.arraycopy(certIdDec, 0, optBlob, 0, OPBioAuthKeyManager.EIGHT);
            System.arraycopy(keyBlobDec, 0, optBlob, OPBioAuthKeyManager.EIGHT, OPBioAuthKeyManager.EIGHT);
            System.arraycopy(certIdDec, OPBioAuthKeyManager.EIGHT, encBlob, 0, OPBioAuthKeyManager.EIGHT);
            System.arraycopy(keyBlobDec, OPBioAuthKeyManager.EIGHT, encBlob, OPBioAuthKeyManager.EIGHT,
                    keyBlobDec.length - OPBioAuthKeyManager.EIGHT);

            AesCipher ac = new AesCipher();
            byte[] out = ac.decrypt(encBlob, optBlob);
            retVal = out;
        } catch (OPException ce) {
            OnePassLogger.e(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + ce.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            throw ce;

        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
            throw new OPException(e.getMessage(), 6044);
        }

        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
        return retVal;
    }
    
    
    public void setSalt(byte[] salt) {
        this.salt = salt;
    }
    
    
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
    
    
    /**
     * Must be set before loadCertificate when logging is writable, because that branch reads
     * certInfo's certificate.
     */
    public void setCertInfo(AdditionalCertInfoContext cInfo) {
        this.certInfo = cInfo;
    }
    
    
    /**
     * Returns the decoded certificate stored for keyName, or null if lookup or decode throws;
     * refreshCertificates runs first and only logs. When logging is writable, certInfo's
     * certificate is decoded as standard Base64 rather than Base64URL; a failure there is caught
     * after cert is set, so the stored certificate is still returned.
     */
    public byte[] loadCertificate() {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);
        byte[] cert = null;

        try {

            refreshCertificates();

            String certBase64 = oh.getCertficate(keyName);
            cert = Base64URLHelper.decode(certBase64);

            if (OPLoggerManager.GetIsWritableLog()) {
                OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
                logCertificate(Base64.decode(certInfo.getCertificate(), Base64.NO_WRAP), this.context);

                OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
                logCertificate(cert, this.context);
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        return cert;
    }


    /**
     * Reads the encrypted private key text for keyName and decodes it from Base64URL; no exception
     * is caught here, so lookup and decode errors reach the caller.
     */
    public byte[] loadEncPrivateKey() {
        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$

        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);

        String encPrivateKeyText = oh.getEncPrivaekey(keyName);
        byte[] encPrivateKey = Base64URLHelper.decode(encPrivateKeyText);

        OnePassLogger.d(LOG_TAG, rgbPalletteEntry.decodeString(""), SECP256K1.xorDecode("")); //$NON-NLS-1$
        return encPrivateKey;
    }


    /**
     * A null argument clears pendingData; otherwise the secret is held only in
     * SecureKeyStore-encrypted form until takePendingData.
     */
    public void setPendingData(byte[] impKey) throws OPException {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        if (impKey == null) {
            this.pendingData = null;
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return;
        }

        SecureKeyStore ks = new SecureKeyStore(context, true);

        byte[] t = ks.encrypt(impKey);
        this.pendingData = t;

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
    }


    /**
     * One-shot read: decrypts pendingData, then clears the field, so a decrypt failure leaves the
     * field set while a second successful call passes null to decrypt.
     */
    public byte[] takePendingData() throws OPException {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        SecureKeyStore ks = new SecureKeyStore(context, true);

        byte[] t = this.pendingData;
        t = ks.decrypt(t);
        this.pendingData = null;
        
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        return t;
    }


    /**
     * When logging is writable, decodes each stored certificate and hands it to logCertificate,
     * skipping null entries; the first exception stops the loop and is only logged.
     */
    private void refreshCertificates() {
        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$

        if (!OPLoggerManager.GetIsWritableLog()) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return;
        }
        OPBioSQLiteOpenHandler oh = new OPBioSQLiteOpenHandler(context);

        String[] certBase64List = oh.getAllCertificateList();
        if (certBase64List == null) {
            OnePassLogger.w(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
            return;
        }
        try {

            OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + certBase64List.length); //$NON-NLS-1$ //$NON-NLS-2$

            for (String certBase64 : certBase64List) {
                if (certBase64 == null)
                    continue;
                byte[] cert = Base64URLHelper.decode(certBase64);
                logCertificate(cert, this.context);
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
    }
    
    
    /**
     * Resets keyName, pendingData and cachedValue and detaches the shared instance, so the next
     * getInstance builds a new object; derivedKey, keyBlob, salt, userKey and certInfo keep their
     * values on this object.
     */
    public void clearSession() {
        this.keyName = null;
        this.pendingData = null;
        instance = null;
        this.cachedValue = null;
    }
    
    
    /**
     * Static entry that clears the shared instance if one exists and does nothing when none has
     * been created.
     */
    public static void Release() {
        if (instance != null) {
            instance.clearSession();
            instance = null;
        }
    }


    /**
     * Returns at once unless logging is writable. Loads the native library with the application
     * context before parsing, logs the raw certificate as upper-case hex, then subject, policy,
     * issuer organisation, expiry and serial. Parse errors are logged with their error code and
     * never rethrown.
     */
    public static void logCertificate(byte[] certByteArr, Context ctx) {
        try {
            if (!OPLoggerManager.GetIsWritableLog()) {
                return;
            }

            RSKSWLibrary.initJniLib(ctx.getApplicationContext());
            OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + KSHex.encodeUpper(certByteArr)); //$NON-NLS-1$ //$NON-NLS-2$
            RSKSWCertificate certificate = new RSKSWCertificate(certByteArr, null);
            OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + certificate.getSubjectDn() + SECP256K1.xorDecode("") + certificate.getPolicy() + rgbPalletteEntry.decodeString("") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + certificate.getIssuerOrg() + SECP256K1.xorDecode("") + certificate.getNotAfterDate() + rgbPalletteEntry.decodeString("") + certificate.getSerialNumber()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } catch (RSKSWException e) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + e.errorCode); //$NON-NLS-1$ //$NON-NLS-2$
            OnePassLogger.d(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }


    /**
     * Returns null for null input or when RSKSWUtils.encode throws; otherwise the text that encode
     * gives with the fixed second argument 4.
     */
    public static String encodeBytes(byte[] byteArr) {
        try {
            if (byteArr == null) {
                OnePassLogger.i(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("")); //$NON-NLS-1$
                return null;
            }

            return RSKSWUtils.encode(byteArr, 4);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, SECP256K1.xorDecode(""), rgbPalletteEntry.decodeString("") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return null;
    }
    
    
    
    /**
     * Half of the 16-byte session key; every split in the import helpers and unwrapSecret cuts at
     * this offset. As a compile-time constant it can be declared after its uses.
     */
    private static final int EIGHT = 8;
}
