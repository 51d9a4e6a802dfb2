/*
 * Re-encrypts stored authenticator key handles from one wrapping key to another inside a single
 * database transaction. changeAuth converts every key id listed for the record at a given index.
 * changeAuthForUser converts only the handle found for one AAID, caller, persona and signature,
 * whose id comes from fetchKeyData. Both decrypt each key id with currKey, rebuild a RawKeyHandle,
 * encrypt it with newKey and write it back through updateValue along with its compact Base64
 * signature. They share the session field and return 0 on success, -1 on a failed update or
 * exception, and -2 when no handle is found.
 */
package com.dalleria.oms.auth.command2;

import android.content.Context;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.util.LineBase64;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.storage.AuthenticatorRecord;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.storage2.ImageInfo;
import com.dalleria.oms.auth.utility.RawKeyHandle;

import java.util.ArrayList;
import java.util.Arrays;

public class AuthChange {
    private static final String TAG = "Auth_Change";
    /**
     * Each public method sets this from AuthenticatorDbHelper.getInstance before using it, and
     * fetchKeyData reads it, so fetchKeyData must only run after one of them has assigned it.
     */
    AuthenticatorDbHelper session;

    public int changeAuth(Context context, byte[] currKey, byte[] newKey, byte index) {
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), ImageInfo.decodeText(""));
        OnePassLogger.i(TAG, RandomKeyGenerator.unscramble(""), ImageInfo.decodeText("") + ((int) index));
        // The session is assigned before the try so the finally block can call endTransaction on
        // it on every exit, including the early returns.
        session = AuthenticatorDbHelper.getInstance(context);
        try {
            session.beginTransaction();
            // The byte index is widened to short with sign extension, so for example index 0x85
            // looks up record -123 rather than 133.
            AuthenticatorRecord rec = session
                    .getRecord((short) index);
            // Key ids stored for the record's description arrive as URL-safe Base64 strings. An
            // empty list becomes null, so the length read below throws into the outer catch and
            // the method returns -1.
            byte[][] bKeyIds = toByteArrays(session.queryList(rec
                    .getDescription()));
            ArrayList<RawKeyHandle> keyHandleList = new ArrayList<RawKeyHandle>();
            for (int i = 0; i < bKeyIds.length; i++) {
                RawKeyHandle keyHandle;
                // A key id that does not decrypt and parse under currKey is logged and skipped,
                // leaving it unchanged in storage while the others are converted.
                try {
                    keyHandle = RawKeyHandle.decryptAndParse(currKey,
                            bKeyIds[i]);
                    keyHandleList.add(keyHandle);
                } catch (TlvException e) {
                    OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), ImageInfo.decodeText("") + e.getMessage());
                }
            }
            for (int i = 0; i < keyHandleList.size(); i++) {
                // Builds a fresh handle carrying only the key handle, public key, attestation
                // certificate and signature, then encrypts that under newKey.
                RawKeyHandle updKeyHandle = new RawKeyHandle();
                updKeyHandle.setKeyHandle(keyHandleList.get(i).getKeyHandle());
                updKeyHandle.setPublicKey(keyHandleList.get(i).getPublicKey());
                updKeyHandle.setAttestationCert(keyHandleList.get(i).getAttestationCert());
                updKeyHandle.setSignature(keyHandleList.get(i).getSignature());

                try {
                    String keyHandleDB = LineBase64.encodeCompactToString(updKeyHandle.encrypt(newKey));
                    String dbSignature = LineBase64.encodeCompactToString(updKeyHandle.getSignature());
                    // A false result returns -1 at once, so the transaction ends in the finally
                    // block without markTransactionSuccessful having been called, even though
                    // earlier iterations already issued updates.
                    if (true == session.updateValue(dbSignature, keyHandleDB)) {
                        continue;
                    } else {
                        OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), ImageInfo.decodeText("") + i + RandomKeyGenerator.unscramble(""));
                        OnePassLogger.d(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble(""));
                        return -1;
                    }
                } catch (TlvException e) {
                    // A TlvException while re-encrypting only logs and moves on to the next
                    // handle, and the transaction is still marked successful afterwards.
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                }
            }
            session.markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            return -1;
        } finally {
            // Runs on every exit, including the return -1 inside the update loop, pairing with
            // beginTransaction above.
            session.endTransaction();
        }
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble(""));
        return 0;
    }

    public int changeAuthForUser(Context context, byte[] currKey, byte[] newKey, String dbAaid, String dbSignature) {
        OnePassLogger.d(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble("") + dbAaid);
        OnePassLogger.i(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble("") + dbSignature);

        session = AuthenticatorDbHelper.getInstance(context);
        try {
            session.beginTransaction();
            AuthenticatorRecord rec = session.queryRecord(dbAaid);
            session.queryList(rec.getDescription());

            // fetchKeyData yields at most one key id, selected by AAID, caller id, persona id and
            // the given signature. A null there means no match and gives -2.
            byte[][] bKeyIds = fetchKeyData(dbAaid, dbSignature, context);
            if (bKeyIds == null) {
                OnePassLogger.w(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble(""));
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble(""));
                return -2;
            }
            ArrayList<RawKeyHandle> keyHandleList = new ArrayList<RawKeyHandle>();
            for (int i = 0; i < bKeyIds.length; i++) {
                RawKeyHandle keyHandle;
                try {
                    keyHandle = RawKeyHandle.decryptAndParse(currKey, bKeyIds[i]);
                    keyHandleList.add(keyHandle);
                } catch (TlvException e) {
                    OnePassLogger.e(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                }
            }
            // -2 is also returned when the single key id failed to decrypt under currKey.
            if (keyHandleList.size() <= 0) {
                OnePassLogger.w(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble(""));
                OnePassLogger.d(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble(""));
                return -2;
            }
            // The caller's signature is URL-safe Base64. Decoding it lets the loop compare raw
            // bytes against each decrypted handle's signature, and only matching handles are
            // re-encrypted.
            byte[] bSignatureData = LineBase64.decodeUrlSafe(dbSignature);

            for (int i = 0; i < keyHandleList.size(); i++) {
                if (Arrays.equals(keyHandleList.get(i).getSignature(), bSignatureData)) {
                    RawKeyHandle updKeyHandle = new RawKeyHandle();

                    updKeyHandle.setKeyHandle(keyHandleList.get(i).getKeyHandle());
                    updKeyHandle.setPublicKey(keyHandleList.get(i).getPublicKey());
                    updKeyHandle.setAttestationCert(keyHandleList.get(i).getAttestationCert());
                    updKeyHandle.setSignature(keyHandleList.get(i).getSignature());
                    try {
                        String keyHandleDB = LineBase64.encodeCompactToString(updKeyHandle
                                .encrypt(newKey));
                        // The update uses the handle's own signature re-encoded in compact Base64,
                        // not the dbSignature string as received.
                        String dbSignatureChg = LineBase64.encodeCompactToString(updKeyHandle.getSignature());

                        if (true == session.updateValue(dbSignatureChg, keyHandleDB)) {
                            continue;
                        } else {
                            OnePassLogger.e(TAG, ImageInfo.decodeText(""), RandomKeyGenerator.unscramble("") + i + ImageInfo.decodeText(""));
                            OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), ImageInfo.decodeText(""));
                            return -1;
                        }
                    } catch (TlvException e) {
                        OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), ImageInfo.decodeText("") + e.getMessage());
                    }
                }
            }
            session.markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(TAG, RandomKeyGenerator.unscramble(""), ImageInfo.decodeText("") + e.getMessage());
            return -1;
        } finally {
            session.endTransaction();
        }
        OnePassLogger.d(TAG, RandomKeyGenerator.unscramble(""), ImageInfo.decodeText(""));
        return 0;
    }

    /**
     * Decodes each URL-safe Base64 key id into raw bytes, returning null rather than an empty
     * array when there are none.
     */
    private byte[][] toByteArrays(String[] keyIds) {
        int size = keyIds.length;
        if (size == 0) {
            return null;
        }
        byte[][] bKeyIds = new byte[size][];
        for (int i = 0; i < size; i++) {
            bKeyIds[i] = LineBase64.decodeUrlSafe(keyIds[i]);
        }
        return bKeyIds;
    }

    /**
     * Gets the caller id and persona id from ASMUtility, compact-Base64 encodes them and selects
     * the single matching key id. Any missing piece returns null, which the caller turns into -2.
     */
    private byte[][] fetchKeyData(String dbAaid, String dbSignature, Context context) {
        byte[] bCallerId = ASMUtility.getCallerID(context);
        if (null == bCallerId) {
            return null;
        }
        String callerId = LineBase64.encodeCompactToString(bCallerId);

        byte[] bPersonaId = ASMUtility.getPersonaId(context);
        if (null == bPersonaId) {
            return null;
        }
        String personaId = LineBase64.encodeCompactToString(bPersonaId);

        String keyId = null;
        byte[] tmpKeyId;

        ArrayList<byte[]> keyIdList = new ArrayList<byte[]>();

        keyId = session.selectValue(dbAaid, callerId, personaId,
                dbSignature);
        if (null == keyId) {
            return null;
        }
        tmpKeyId = LineBase64.decodeUrlSafe(keyId);
        keyIdList.add(tmpKeyId);

        // Because the list holds exactly one element, toArray fills and returns this one-slot
        // array.
        byte[][] result = new byte[1][];
        return keyIdList.toArray(result);
    }
}
