/*
 * Registers and unregisters one authenticator on the device, and each method returns true only
 * when every step succeeds. Registration loads a config payload and two byte blobs from the app
 * assets and makes a fresh 32-byte salt. It then stores the key handle, a request record and the
 * authenticator index while transactions are open on two database helpers. Unregistration removes
 * the key handle and the request record under the same pair of transactions. A failed step ends
 * both transactions without marking them successful and returns false.
 */
package com.dalleria.oms.asm.enroll;

import android.content.Context;

import com.priretec.fido.json.Payload;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.storage.RegisterInfoReader;
import com.dalleria.oms.asm.utility.AuthRequestHelper;
import com.dalleria.oms.auth.command2.AuthSigner;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.utility.AssetReader;
import com.dalleria.oms.auth.utility.KeyStoreHelper;
import com.dalleria.oms.auth.utility.crypto.RandomBytes;

public class DeviceEnroller {
    public static final String tag = "";
    public static final String keyAlias = "";
    public static final String keyStoreName = "";
    public static final String deviceKeyName = "";
    public static final String signKeyName = "";
    private static final String dataKeyName = "";
    public static final String unlockKeyName = "";
    public static final String sessionKeyName = "";
    public static final String pinPrefix = "";
    public static final String fileName = "";

    /**
     * The early returns before the transactions begin need no cleanup. Once the transactions have
     * begun, every exit path must end both of them.
     */
    public static boolean register(Context context) {
        OnePassLogger.d("",
                RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
        Payload payload = AssetReader.loadAssetConfig(context, "");
        if (payload == null) {
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }
        byte[] attestationCert = AssetReader.readAssetBytes(context, "");
        if (attestationCert == null) {
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }
        byte[] keyHandleBytes = AssetReader.readAssetBytes(context, "");
        if (keyHandleBytes == null) {
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }
        // A null salt is treated as a generation failure, so registration stops before any
        // database work.
        byte[] pinSalt = new RandomBytes().generate(32);
        if (pinSalt == null) {
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }

        // The attestation certificate is passed as a one-element chain, because the key-handle
        // store takes an array of certificates.
        byte[][] certChain = {attestationCert};
        AuthDbHelper authDbHelper = AuthDbHelper.getInstance(context);
        AuthenticatorDbHelper authenticatorDbHelper = AuthenticatorDbHelper.getInstance(context);
        // The index is read before either transaction begins, so the value used later comes from
        // outside them.
        short authenticatorIndex = authenticatorDbHelper.readShortValue();
        // Both transactions begin in this order and end in the same order on every path below. Any
        // new exit path must end both of them too.
        authDbHelper.beginTransaction();
        authenticatorDbHelper.beginTransaction();
        // Stores the salt, key handle and certificate chain together with three fixed numeric
        // arguments. A false result aborts registration.
        boolean saved = KeyStoreHelper.saveKeyHandle(
                context,
                payload,
                keyHandleBytes,
                certChain,
                pinSalt,
                (short) 64,
                (byte) 10,
                (short) 16);
        // Both transactions are ended without being marked successful, and the method reports
        // failure.
        if (!saved) {
            authDbHelper.endTransaction();
            authenticatorDbHelper.endTransaction();
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }

        boolean requestSaved = AuthRequestHelper.saveRequest(
                context,
                payload,
                16,
                "",
                "");
        if (!requestSaved) {
            authDbHelper.endTransaction();
            authenticatorDbHelper.endTransaction();
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }

        // The token's bytes come from String.getBytes(), which uses the platform default charset.
        // The short index is narrowed to its low 8 bits, so an index of 300 (0x12C) is stored as
        // 44 (0x2C).
        boolean updated = authDbHelper.updateAuthenticatorIndex(
                payload.getToken().getBytes(),
                (byte) authenticatorIndex);
        if (!updated) {
            authDbHelper.endTransaction();
            authenticatorDbHelper.endTransaction();
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }

        // Success is marked on both helpers before either transaction ends. Ending first would
        // close them without that mark.
        authDbHelper.setTransactionSuccessful();
        authenticatorDbHelper.markTransactionSuccessful();
        authDbHelper.endTransaction();
        authenticatorDbHelper.endTransaction();
        OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
        return true;
    }

    /**
     * Unregistration touches only the key handle and the request record. The authenticator index
     * written during registration is not changed here.
     */
    public static boolean unregister(Context context) {
        OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
        AuthDbHelper authDbHelper = AuthDbHelper.getInstance(context);
        AuthenticatorDbHelper authenticatorDbHelper = AuthenticatorDbHelper.getInstance(context);
        authDbHelper.beginTransaction();
        authenticatorDbHelper.beginTransaction();
        // A false result ends both transactions unmarked and returns before the request record is
        // touched.
        boolean removed = KeyStoreHelper.removeKeyHandle(
                context,
                "".getBytes());
        if (!removed) {
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            authDbHelper.endTransaction();
            authenticatorDbHelper.endTransaction();
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }

        // The request record is deleted only after the key handle is removed. A false result here
        // ends both transactions unmarked.
        boolean requestDeleted = AuthRequestHelper.deleteRequest(
                context,
                "");
        if (!requestDeleted) {
            OnePassLogger.w("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            authDbHelper.endTransaction();
            authenticatorDbHelper.endTransaction();
            OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
            return false;
        }

        authDbHelper.setTransactionSuccessful();
        authenticatorDbHelper.markTransactionSuccessful();
        authDbHelper.endTransaction();
        authenticatorDbHelper.endTransaction();
        OnePassLogger.d("", RegisterInfoReader.xorDecode(""), AuthSigner.decryptString(""));
        return true;
    }
}
