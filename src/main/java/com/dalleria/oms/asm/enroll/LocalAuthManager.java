/*
 * Enrolls or resets a local authenticator by writing or removing a key handle and a stored request
 * while two database helpers hold open transactions. enroll first loads a config payload, a
 * certificate and a key index from assets and draws a 32-byte nonce. If any of these is missing,
 * it returns false before a transaction begins. Both methods open both transactions, stop at the
 * first failing step, and end both without marking them successful. Only when every step succeeds
 * are both marked successful and then ended, with authDbHelper first each time.
 */
package com.dalleria.oms.asm.enroll;

import android.content.Context;

import com.priretec.fido.json.Payload;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.ui.pin.PinUtil;
import com.dalleria.oms.asm.storage.AuthenticatorDbHelper;
import com.dalleria.oms.asm.utility.AuthRequestHelper;
import com.dalleria.oms.auth.command2.AuthSettings;
import com.dalleria.oms.auth.storage2.AuthDbHelper;
import com.dalleria.oms.auth.utility.crypto.RandomBytes;
import com.dalleria.oms.auth.utility.KeyStoreHelper;
import com.dalleria.oms.auth.utility.AssetReader;

public class LocalAuthManager {

    public static final String LOG_MESSAGE = "";
    public static final String CONFIG_ASSET = "";
    public static final String CERTIFICATE_ASSET = "";
    public static final String KEY_ASSET = "";
    private static final String LOG_TAG = "";
    public static final String KEY_HANDLE_ALIAS = "";
    public static final String REQUEST_KEY = "";
    public static final String REQUEST_VALUE = "";
    public static final String REQUEST_NAME = "";
    public static final String EMPTY_VALUE = "";
    
    public static boolean enroll(Context context) {
        OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
        // A null payload means the config asset could not be loaded; no transaction has been begun
        // at this point.
        Payload builder = AssetReader.loadAssetConfig(context, CONFIG_ASSET);
        if (builder == null) {
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }

        // saveKeyHandle takes an array of certificates; this one-slot array carries only the
        // single certificate asset.
        byte[][] myCerts = new byte[1][];
        myCerts[0] = AssetReader.readAssetBytes(context, CERTIFICATE_ASSET);
        if (myCerts[0] == null) {
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }

        byte[] myKeyIndex = AssetReader.readAssetBytes(context, KEY_ASSET);
        if (myKeyIndex == null) {
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }

        RandomBytes rand = new RandomBytes();
        // A null result aborts enrollment before any storage helper is touched.
        byte[] nonce = rand.generate(32);
        if (nonce == null) {
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }

        /******** Store Authenticator Info ********/
        AuthDbHelper authDbHelper = AuthDbHelper.getInstance(context);
        AuthenticatorDbHelper ifadbHelper = AuthenticatorDbHelper.getInstance(context);
        // The counter is read before either transaction opens, so this read sits outside both.
        short signCount = ifadbHelper.readShortValue();
        // Both transactions stay open across the three writes below, so the writes share one
        // outcome; every exit after this point ends both.
        authDbHelper.beginTransaction();
        ifadbHelper.beginTransaction();

        if (!KeyStoreHelper.saveKeyHandle(context, builder, myKeyIndex, myCerts, nonce, (short)64, (byte)10, (short)4)) {
            // Ending without setTransactionSuccessful or markTransactionSuccessful leaves both
            // transactions unmarked, as in the other failure branches.
            authDbHelper.endTransaction();
            ifadbHelper.endTransaction();
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }

        if (!AuthRequestHelper.saveRequest(context, builder, 4, REQUEST_NAME, REQUEST_VALUE)) {
            authDbHelper.endTransaction();
            ifadbHelper.endTransaction();
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }
        // The short counter is narrowed to a byte, which keeps only its low 8 bits: 300 (0x012C)
        // becomes 44 (0x2C), and 200 becomes -56.
        if (!authDbHelper.updateAuthenticatorIndex(builder.getToken().getBytes(), (byte)signCount)) {
            authDbHelper.endTransaction();
            ifadbHelper.endTransaction();
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }
        // Both transactions are marked before either is ended, so neither end runs while the other
        // is still unmarked.
        authDbHelper.setTransactionSuccessful();
        ifadbHelper.markTransactionSuccessful();
        authDbHelper.endTransaction();
        ifadbHelper.endTransaction();
        OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
        return true;
    }

    public static boolean reset(Context context) {
        OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));

        AuthDbHelper authDbHelper = AuthDbHelper.getInstance(context);
        AuthenticatorDbHelper ifadbHelper = AuthenticatorDbHelper.getInstance(context);
        authDbHelper.beginTransaction();
        ifadbHelper.beginTransaction();
        // If removing the key handle fails, deleteRequest is never tried, and the stored request
        // stays in place.
        if (!KeyStoreHelper.removeKeyHandle(context, KEY_HANDLE_ALIAS.getBytes())) {
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            authDbHelper.endTransaction();
            ifadbHelper.endTransaction();
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }
        if (!AuthRequestHelper.deleteRequest(context, REQUEST_KEY)) {
            OnePassLogger.w("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            authDbHelper.endTransaction();
            ifadbHelper.endTransaction();
            OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
            return false;
        }
        // Same close order as in enroll: mark both, then end authDbHelper's transaction before
        // ifadbHelper's.
        authDbHelper.setTransactionSuccessful();
        ifadbHelper.markTransactionSuccessful();
        authDbHelper.endTransaction();
        ifadbHelper.endTransaction();
        OnePassLogger.d("", PinUtil.decodeStr(LOG_TAG), AuthSettings.decodeStr(LOG_MESSAGE));
        return true;
    }
}
